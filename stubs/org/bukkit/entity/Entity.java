// Stand-in for the Bukkit API's entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public interface Entity {

    Vector getVelocity();

    boolean teleport(Location location);
}
