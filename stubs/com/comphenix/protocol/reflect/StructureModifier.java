// Stand-in for ProtocolLib's access to a packet's fields of one type.
package com.comphenix.protocol.reflect;

import java.util.List;

public class StructureModifier<T> {

    private final List<T> fields;

    public StructureModifier(List<T> fields) {
        this.fields = fields;
    }

    public T readSafely(int index) {
        return index < fields.size() ? fields.get(index) : null;
    }
}
