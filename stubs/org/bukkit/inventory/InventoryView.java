// Stand-in for the Bukkit API's inventory view: a top inventory of topSize slots above the player's own.
package org.bukkit.inventory;

public abstract class InventoryView {

    private final int topSize;

    protected InventoryView(int topSize) {
        this.topSize = topSize;
    }

    public int convertSlot(int rawSlot) {
        // Bukkit also remaps hotbar slots.
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }
}
