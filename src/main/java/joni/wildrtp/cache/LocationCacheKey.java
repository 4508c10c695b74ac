/*
 * Turns an RtpProfile into a value key that decides which cached location pool a profile shares:
 * profiles that agree on world, shape, radii, center, strategy, Y bounds, both blacklists and
 * chunk keeping get equal keys. Blacklists are reduced to sets of name strings.
 */
package joni.wildrtp.cache;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import joni.wildrtp.utils.location.RtpProfile;

public record LocationCacheKey(
        UUID worldId,
        String shape,
        int minRadius,
        int maxRadius,
        int centerX,
        int centerZ,
        String strategy,
        Integer minY,
        Integer maxY,
        Set<String> blocks,
        Set<String> biomes,
        boolean keepChunksLoaded
) {
    static LocationCacheKey from(RtpProfile profile) {
        // Only names are kept, and set equality ignores order, so two blacklists listing the same
        // entries in any order yield equal keys.
        Set<String> blocks = new TreeSet<>();
        profile.blockBlacklist().forEach(material -> blocks.add(material.name()));
        Set<String> biomes = new TreeSet<>();
        profile.biomeBlacklist().forEach(biome -> biomes.add(biome.getKey().toString()));
        return new LocationCacheKey(
                profile.world().getUID(),
                profile.shape().name(),
                profile.minRadius(),
                profile.maxRadius(),
                profile.centerX(),
                profile.centerZ(),
                profile.strategy().name(),
                profile.minY(),
                profile.maxY(),
                Set.copyOf(blocks),
                Set.copyOf(biomes),
                profile.cacheSettings().keepChunksLoaded()
        );
    }
}
