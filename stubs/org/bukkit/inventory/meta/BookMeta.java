// Stand-in for the Bukkit API's book meta.
package org.bukkit.inventory.meta;

public interface BookMeta extends ItemMeta {
}
