// Stand-in for the Bukkit API's item stack: a type, an optional display name and enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private final String displayName;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type, Enchantment enchantment, String displayName) {
        this.type = type;
        this.displayName = displayName;
        if (enchantment != null) {
            enchantments.put(enchantment, 1);
        }
    }

    public Material getType() {
        return type;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new HashMap<>(enchantments);
    }

    /**
     * Gives a BookMeta for every type, unlike Bukkit, where only books have one; there is no
     * setItemMeta either, so edits to the meta never reach the stack.
     */
    public ItemMeta getItemMeta() {
        return new Meta(displayName, enchantments);
    }

    public int removeEnchantment(Enchantment enchantment) {
        Integer level = enchantments.remove(enchantment);
        return level == null ? 0 : level;
    }

    private static class Meta implements BookMeta {

        private final String displayName;
        private final Map<Enchantment, Integer> enchants;

        Meta(String displayName, Map<Enchantment, Integer> enchants) {
            this.displayName = displayName;
            this.enchants = new HashMap<>(enchants);
        }

        public boolean hasDisplayName() {
            return displayName != null;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Map<Enchantment, Integer> getEnchants() {
            return new HashMap<>(enchants);
        }

        public boolean removeEnchant(Enchantment enchantment) {
            return enchants.remove(enchantment) != null;
        }
    }
}
