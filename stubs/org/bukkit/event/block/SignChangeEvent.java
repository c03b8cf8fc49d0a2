// Stand-in for the Bukkit API's sign change event.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class SignChangeEvent extends Event implements Cancellable {

    private final Player player;
    private final String[] lines;

    public SignChangeEvent(Player player, String[] lines) {
        this.player = player;
        this.lines = lines;
    }

    /**
     * Bukkit's also has setLine; this one is read-only.
     */
    public String getLine(int index) {
        return lines[index];
    }

    public Player getPlayer() {
        return player;
    }
}
