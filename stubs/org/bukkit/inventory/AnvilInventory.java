// Stand-in for the Bukkit API's anvil inventory: three slots, 2 is the result.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
}
