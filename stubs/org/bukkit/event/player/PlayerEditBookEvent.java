// Stand-in for the Bukkit API's book edit event.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.meta.BookMeta;

public class PlayerEditBookEvent extends PlayerEvent implements Cancellable {

    /**
     * Fixed here; Bukkit's has setNewBookMeta.
     */
    private final BookMeta newBookMeta;

    public PlayerEditBookEvent(Player player, BookMeta newBookMeta) {
        super(player);
        this.newBookMeta = newBookMeta;
    }

    public BookMeta getNewBookMeta() {
        return newBookMeta;
    }
}
