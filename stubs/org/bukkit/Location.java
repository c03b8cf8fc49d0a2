// Stand-in for the Bukkit API's location.
package org.bukkit;

/**
 * Unlike Bukkit's, it keeps no world, yaw or pitch.
 */
public class Location {

    private double x, y, z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getY() {
        return y;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }
}
