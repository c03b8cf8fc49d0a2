// Stand-in for ProtocolLib's manager; the host implements it.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketListener;

public interface ProtocolManager {

    void addPacketListener(PacketListener listener);
}
