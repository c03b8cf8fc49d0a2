// Stand-in for the Bukkit API's human entity.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface HumanEntity extends Entity {

    String getName();

    ItemStack getItemInHand();
}
