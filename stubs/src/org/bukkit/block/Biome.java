// Stand-in for Bukkit's Biome: the few biomes that the stand-in worlds lay out by area.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS, FOREST, DESERT, OCEAN, NETHER_WASTES;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
