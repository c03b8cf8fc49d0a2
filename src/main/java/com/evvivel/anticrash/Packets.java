/*
 * Registers three ProtocolLib listeners at HIGHEST priority for incoming position,
 * position-and-look and custom payload packets, and cancels the packets it treats as crash
 * attempts. Position packets go to listenPos. It cancels on missing data, on a Y or Z jump of
 * exactly 9.0 from a remembered value, and on NaN, infinite or plus-or-minus Double.MAX_VALUE
 * coordinates; the last case also kicks the player. Payload packets go to listenChannel, which
 * kicks a player who sends a book-edit or book-sign payload right after another payload of their
 * own. Kicks are scheduled onto the main thread, and shared state sits in concurrent maps or
 * behind a synchronized method.
 */
package com.evvivel.anticrash;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Packets {

    /**
     * Each adapter is created with the plugin instance, so AntiCrash.antiCrash and protocolManager
     * must already be set.
     */
    public Packets() {

        AntiCrash.protocolManager.addPacketListener(new PacketAdapter(AntiCrash.antiCrash, ListenerPriority.HIGHEST, PacketType.Play.Client.POSITION) {
            @Override
            public void onPacketReceiving(PacketEvent e) {
                // A packet already cancelled by an earlier listener is cancelled again without an
                // alert. Only a missing packet raises an alert before cancelling.
                if ((e == null) || (e.isCancelled()) || (e.getPacket() == null)) {
                    if (e == null) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a Position packet because e == null.");
                    } else if (e.getPacket() == null) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a Position packet because e.getPacket() == null.");
                    }
                    e.setCancelled(true);
                } else {
                    if (e.getPacketType() == PacketType.Play.Client.POSITION) {
                        listenPos(e, "Position");
                    }
                }
            }
        });

        AntiCrash.protocolManager.addPacketListener(new PacketAdapter(AntiCrash.antiCrash, ListenerPriority.HIGHEST, PacketType.Play.Client.POSITION_LOOK) {
            @Override
            public void onPacketReceiving(PacketEvent e) {
                if ((e == null) || (e.isCancelled()) || (e.getPacket() == null)) {
                    if (e == null) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a Position Look packet because e == null.");
                    } else if (e.getPacket() == null) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a Position Look packet because e.getPacket() == null.");
                    }
                    e.setCancelled(true);
                } else {
                    if (e.getPacketType() == PacketType.Play.Client.POSITION_LOOK) {
                        listenPos(e, "Position Look");
                    }
                }
            }
        });

        AntiCrash.protocolManager.addPacketListener(new PacketAdapter(AntiCrash.antiCrash, ListenerPriority.HIGHEST, PacketType.Play.Client.CUSTOM_PAYLOAD) {
            @Override
            public void onPacketReceiving(PacketEvent e) {
                if ((e == null) || (e.isCancelled()) || (e.getPacket() == null)) {
                    if ((e == null)) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a Custom Payload packet because e == null.");
                    } else if (e.getPacket() == null) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a Custom Payload packet because e.getPacket() == null.");
                    }
                    e.setCancelled(true);
                } else {
                    if (e.getPacketType() == PacketType.Play.Client.CUSTOM_PAYLOAD) {
                        // listenChannel is synchronized because the last-sender fields are plain
                        // instance fields shared by every payload packet.
                        listenChannel(e);
                    }
                }
            }
        });

    }
    /**
     * Stores the last Y per player name. A value is stored only when the name is absent, so it
     * stays until a 9.0 jump removes it or the map is cleared. Field initializers run before the
     * constructor body, so both maps exist before any listener fires.
     */
    ConcurrentHashMap<String, Double> lastY = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, Double> lastZ = new ConcurrentHashMap<>();

    private void listenPos(PacketEvent e, String packetName) {
        // Keep the maps from growing without bound
        if (lastY.size() > 8000) {
            lastY.clear();
        }
        if (lastZ.size() > 8000) {
            lastZ.clear();
        }

        // These conditions are checked before the packet is read so the alert can say which one
        // failed. The same player test is repeated after the doubles are fetched.
        if ((e == null) || (e.getPlayer() == null) || (!e.getPlayer().isOnline())) {
            if ((e == null)) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e == null.");
            } else if (e.getPlayer() == null) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e.getPlayer() == null.");
            } else if (!e.getPlayer().isOnline()) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e.getPlayer().isOnline() == false.");
            }
            e.setCancelled(true);
            return;
        }


        PacketContainer p = e.getPacket();

        if (p == null) {
            AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e.getPacket() == null.");
            e.setCancelled(true);
            return;
        }

        // Doubles 0, 1 and 2 are read below as x, y and z.
        StructureModifier<Double> doubles = p.getDoubles();
        if (doubles == null) {
            AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e.getPacket().getDoubles() == null.");
            e.setCancelled(true);
            return;
        }

        Player pl = e.getPlayer();
        if ((pl == null) || (!pl.isOnline())) {
            if (pl == null) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e.getPlayer() == null.");
            } else if (!pl.isOnline()) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because e.getPlayer().isOnline == false.");
            }
            e.setCancelled(true);
            return;
        }
        if (doubles != null) {
            

            // readSafely yields null instead of throwing when a field is absent, and the else
            // branch below reports that case as a cancel.
            Double x = doubles.readSafely(0);
            Double y = doubles.readSafely(1);
            Double z = doubles.readSafely(2);
            if ((x != null) && (y != null) && (z != null)) {
                
                if (!lastY.containsKey(pl.getName())) {
                    lastY.put(pl.getName(), y);
                }
                if (!lastZ.containsKey(pl.getName())) {
                    lastZ.put(pl.getName(), z);
                }

                Double last_y = lastY.get(pl.getName());
                Double last_z = lastZ.get(pl.getName());
                
                if (last_y != null) {
                    // Uses exact double equality: with a stored Y of 64.0, a packet with Y 73.0
                    // gives 9.0 and is cancelled, while 73.0001 passes. Removing the entry makes
                    // the next packet store a fresh value.
                    if (y - last_y == 9.0D) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because y - last_y == 9.0D .");
                        e.setCancelled(true);
                        lastY.remove(e.getPlayer().getName());
                    }
                }

                if (last_z != null) {
                    // Applies the same rule on Z, independent of the Y check, so one packet can
                    // raise two alerts.
                    if (z - last_z == 9.0D) {
                        AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because z - last_z == 9.0D .");
                        e.setCancelled(true);
                        lastZ.remove(e.getPlayer().getName());
                    }
                }

                // A NaN, infinite or extreme coordinate kicks the player even if an earlier check
                // already cancelled the packet. Packets arrive on the network thread, so the kick
                // is handed to the main thread.
                if (isInvalidCoordinate(x) || isInvalidCoordinate(y) || isInvalidCoordinate(z)) {
                    e.setCancelled(true);
                    Bukkit.getScheduler().runTask(AntiCrash.antiCrash, () -> AntiCrash.kick(e.getPlayer(), "§c§lÇok zekisin ama§f§l, §a§lcrash clientleri bize işlemez§4§l!"));
                    AntiCrash.alertOps(ChatColor.RED + e.getPlayer().getName() + " Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method Position] (" + e.getPacketType().toString() + ")");
                }
            } else {
                if (x == null) {
                    AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because x == null.");
                } else if (y == null) {
                    AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because y == null.");
                } else if (z == null) {
                    AntiCrash.alertOps(ChatColor.RED + " Cancelled a " + packetName + " packet because z == null.");
                }
                e.setCancelled(true);
                return;
            }
        }
    }
    /**
     * True for NaN, for either infinity, or for exactly plus or minus Double.MAX_VALUE. Any finite
     * value in between passes.
     */
    private static boolean isInvalidCoordinate(double v) {
        return Double.isNaN(v) || Double.isInfinite(v) || v == -Double.MAX_VALUE || v == Double.MAX_VALUE;
    }

    // Name of the player who sent the previous custom payload, and when
    String lastPayloadPlayer = "";
    /**
     * Milliseconds of the previous payload. Both last-sender fields are read and written only
     * inside the synchronized listenChannel.
     */
    long lastPayloadTime = 0;

    private synchronized void listenChannel(PacketEvent e) {
        // Missing or offline senders are cancelled before the last-sender fields are touched, so
        // they never update them.
        if ((e == null) || (e.getPlayer() == null) || (!e.getPlayer().isOnline())) {
            if ((e == null)) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a Custom Payload packet because e == null.");
            } else if (e.getPlayer() == null) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a Custom Payload packet because e.getPlayer() == null.");
            } else if (!e.getPlayer().isOnline()) {
                AntiCrash.alertOps(ChatColor.RED + " Cancelled a Custom Payload packet because e.getPlayer().isOnline() == false.");
            }
            e.setCancelled(true);
            return;
        }

        // The channel is checked only when the same player sends two payloads in a row within a
        // second. A first book edit or sign after another player's payload passes. If the string
        // is absent, readSafely gives null and toLowerCase throws.
        if (lastPayloadPlayer.equals(e.getPlayer().getName()) && System.currentTimeMillis() - lastPayloadTime < 1000) {
            StructureModifier<String> strings = e.getPacket().getStrings();
            if (strings != null) {
                String s = strings.readSafely(0);
                // The channel prefix is compared case-insensitively. For example, if the same
                // player sends any payload at 0 ms and then one on channel MC|BEdit at 400 ms, the
                // second packet is cancelled and the player is kicked.
                if (s.toLowerCase().startsWith("mc|bedit") || s.toLowerCase().startsWith("mc|bsign")) {
                    e.setCancelled(true);
                    Bukkit.getScheduler().runTask(AntiCrash.antiCrash, () -> AntiCrash.kick(e.getPlayer(), "§c§lÇok zekisin ama§f§l, §a§lcrash clientleri bize işlemez§4§l!"));
                    AntiCrash.alertOps(ChatColor.RED + e.getPlayer().getName() + " Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method Book] (" + e.getPacketType().toString() + ")");
                }
            }
        }
        // Updated after every payload from an online player, cancelled or not, so a steady stream
        // of payloads keeps the one-second window open.
        lastPayloadPlayer = e.getPlayer().getName();
        lastPayloadTime = System.currentTimeMillis();
    }
}
