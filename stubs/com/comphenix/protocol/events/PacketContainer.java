// Stand-in for ProtocolLib's packet container: the packet's double and string fields.
package com.comphenix.protocol.events;

import com.comphenix.protocol.reflect.StructureModifier;

import java.util.List;

public class PacketContainer {

    private final StructureModifier<Double> doubles;
    private final StructureModifier<String> strings;

    /**
     * Built from plain lists, unlike ProtocolLib's, which wraps a packet object.
     */
    public PacketContainer(List<Double> doubles, List<String> strings) {
        this.doubles = new StructureModifier<>(doubles);
        this.strings = new StructureModifier<>(strings);
    }

    public StructureModifier<Double> getDoubles() {
        return doubles;
    }

    public StructureModifier<String> getStrings() {
        return strings;
    }
}
