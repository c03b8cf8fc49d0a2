// Stand-in for the Bukkit API's vector; only the vertical part is used.
package org.bukkit.util;

public class Vector {

    private final double y;

    public Vector(double y) {
        this.y = y;
    }

    public double getY() {
        return y;
    }
}
