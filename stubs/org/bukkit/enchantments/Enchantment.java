// Stand-in for the Bukkit API's enchantment; the host names each one it makes.
package org.bukkit.enchantments;

public abstract class Enchantment {
}
