// Stand-in for the Bukkit API's player; the host implements it.
package org.bukkit.entity;

public interface Player extends HumanEntity {

    void sendMessage(String message);

    void kickPlayer(String message);

    boolean isOp();

    boolean isOnline();
}
