// Stand-in for ProtocolLib's entry point: the host sets its manager here before any plugin starts.
package com.comphenix.protocol;

public class ProtocolLibrary {

    private static ProtocolManager protocolManager;

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    public static void setProtocolManager(ProtocolManager manager) {
        protocolManager = manager;
    }
}
