// Stand-in for the Bukkit API's hotbar scroll event.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {

    public PlayerItemHeldEvent(Player player) {
        super(player);
    }
}
