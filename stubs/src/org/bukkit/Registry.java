// Stand-in for Bukkit's Registry: the biome registry, looked up by key.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.block.Biome;

public interface Registry<T> {

    Registry<Biome> BIOME = key -> Arrays.stream(Biome.values())
            .filter(biome -> biome.getKey().equals(key))
            .findFirst()
            .orElse(null);

    T get(NamespacedKey key);
}
