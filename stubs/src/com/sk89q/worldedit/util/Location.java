// Stand-in for WorldEdit's Location: wraps the Bukkit location it was adapted from.
package com.sk89q.worldedit.util;

public record Location(org.bukkit.Location bukkit) {
}
