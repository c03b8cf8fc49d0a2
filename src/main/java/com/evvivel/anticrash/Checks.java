/*
 * Watches player movement and warns a player when their vertical velocity crosses a stored value
 * in a set way, pulling them down one block if they were moving upward. Per-player state lives in
 * two maps keyed by player name: the velocity recorded when a name is first seen, and whether the
 * last move was flagged. The constructor registers the listener, so AntiCrash.antiCrash must be
 * set first.
 */
package com.evvivel.anticrash;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class Checks implements Listener {

    /**
     * Records whether each name's previous move was flagged by the comparison below.
     */
    ConcurrentHashMap<String, Boolean> lastFall = new ConcurrentHashMap<>();
    /**
     * Holds the velocity recorded on the first move seen for a name, or after a clear. It is not
     * replaced afterwards.
     */
    ConcurrentHashMap<String, Vector> lastVec = new ConcurrentHashMap<>();

    public Checks() {
        AntiCrash.antiCrash.getServer().getPluginManager().registerEvents(this, AntiCrash.antiCrash);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent e) {
        if (e.isCancelled()) {
            return;
        }
        // Keep the maps from growing without bound
        if (lastFall.size() > 8000) {
            lastFall.clear();
        }
        if (lastVec.size() > 8000) {
            lastVec.clear();
        }
        if (!lastVec.containsKey(e.getPlayer().getName())) {
            lastVec.put(e.getPlayer().getName(), e.getPlayer().getVelocity());
        }
        boolean lastf = false;

        if (lastFall.containsKey(e.getPlayer().getName())) {
            lastf = lastFall.get(e.getPlayer().getName());
        }

        // Flags the move when the current Y velocity is below the stored one. For example, a
        // stored value of -0.08 and a current value of -0.5 give 0.5 - 0.08 = 0.42 > 0.
        if (-e.getPlayer().getVelocity().getY() + lastVec.get(e.getPlayer().getName()).getY() > 0) {
            lastFall.put(e.getPlayer().getName(), true);
        } else {
            lastFall.put(e.getPlayer().getName(), false);
        }

        // Triggers on the move right after a flagged move, when this move is itself not flagged.
        if (lastf && !lastFall.get(e.getPlayer().getName())) {
            AntiCrash.send(e.getPlayer(), "DUR! - Illegal hareket tespit edildi.");
            if (e.getTo().getY() > e.getFrom().getY()) {
                AntiCrash.send(e.getPlayer(), "DUR! - Illegal hareket tespit edildi @ Geriye atıldın!");
                // Location.add changes the destination in place before the teleport uses it.
                e.getPlayer().teleport(e.getTo().add(0, -1, 0));
            }

        }

    }
}
