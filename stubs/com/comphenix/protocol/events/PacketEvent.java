// Stand-in for ProtocolLib's event of a packet received from a player.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike ProtocolLib's, which extends EventObject, this one takes its cancel flag from the Event
 * stub.
 */
public class PacketEvent extends Event implements Cancellable {

    private final PacketType packetType;
    private final PacketContainer packet;
    private final Player player;

    public PacketEvent(PacketType packetType, PacketContainer packet, Player player) {
        this.packetType = packetType;
        this.packet = packet;
        this.player = player;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public PacketType getPacketType() {
        return packetType;
    }

    public Player getPlayer() {
        return player;
    }
}
