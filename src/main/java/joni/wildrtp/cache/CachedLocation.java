package joni.wildrtp.cache;

import org.bukkit.Location;

/**
 * One pooled safe location with the chunk it lies in, which is what its chunk ticket names.
 */
record CachedLocation(Location location, int chunkX, int chunkZ) {

    CachedLocation(Location location) {
        this(location, location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }
}
