// Stand-in for ProtocolLib's packet listener.
package com.comphenix.protocol.events;

public interface PacketListener {

    void onPacketReceiving(PacketEvent event);
}
