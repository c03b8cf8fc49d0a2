// Stand-in for the Bukkit API's item meta.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {

    boolean hasDisplayName();

    String getDisplayName();

    Map<Enchantment, Integer> getEnchants();

    boolean removeEnchant(Enchantment enchantment);
}
