// Stand-in for ProtocolLib's packet adapter: a listener for some packet types at one priority.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {

    public final ListenerPriority priority;
    public final List<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.priority = priority;
        this.types = Arrays.asList(types);
    }

    /**
     * Empty here, while ProtocolLib's throws unless overridden.
     */
    public void onPacketReceiving(PacketEvent event) {
    }
}
