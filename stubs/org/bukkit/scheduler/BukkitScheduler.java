// Stand-in for the Bukkit API's scheduler; the host implements it and runs its tasks on the main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);
}
