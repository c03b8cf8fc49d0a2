// Stand-in for ProtocolLib's packet types: the client packets the plugin listens to.
package com.comphenix.protocol;

public class PacketType {

    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Play {

        public static class Client {

            public static final PacketType POSITION = new PacketType("POSITION");
            public static final PacketType POSITION_LOOK = new PacketType("POSITION_LOOK");
            public static final PacketType CUSTOM_PAYLOAD = new PacketType("CUSTOM_PAYLOAD");
        }
    }
}
