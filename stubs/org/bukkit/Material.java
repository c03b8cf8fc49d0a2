// Stand-in for the Bukkit API's item and block types: the ones the plugin names, and a few to type in.
package org.bukkit;

public enum Material {
    AIR, APPLE, BOOK_AND_QUILL, STONE
}
