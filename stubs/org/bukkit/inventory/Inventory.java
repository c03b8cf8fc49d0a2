// Stand-in for the Bukkit API's inventory.
package org.bukkit.inventory;

public interface Inventory {
}
