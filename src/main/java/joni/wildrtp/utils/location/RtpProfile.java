/*
 * Immutable bundle of what a random-teleport search needs: world, point shape, radius ring around
 * a centre, try limit, block and biome blacklists, optional Y bounds, strategy and cache settings.
 * The compact constructor normalises these, so readers never get null blacklists or cache settings
 * or AUTO as the strategy. Builder fills in defaults for the optional parts and passes everything
 * to that constructor.
 */
package joni.wildrtp.utils.location;

import java.util.Collections;
import java.util.Set;

import joni.wildrtp.cache.LocationCacheSettings;
import joni.wildrtp.utils.random.RandomPointShape;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;

public record RtpProfile(
    World world,
    RandomPointShape shape,
    int minRadius,
    int maxRadius,
    int centerX,
    int centerZ,
    int maxTries,
    Set<Material> blockBlacklist,
    Set<Biome> biomeBlacklist,
    Integer minY,
    Integer maxY,
    RtpStrategy strategy,
    LocationCacheSettings cacheSettings) {

    /**
     * Copies both blacklists into unmodifiable sets, so later changes to the caller's sets do not
     * leak in, and turns null into an empty set. AUTO becomes BOTTOM_UP in nether worlds and
     * HIGHEST_BLOCK elsewhere, which reads world, so world must be non-null when AUTO is passed; a
     * null strategy stays null.
     */
    public RtpProfile {
        blockBlacklist = blockBlacklist != null ? Set.copyOf(blockBlacklist) : Set.of();
        biomeBlacklist = biomeBlacklist != null ? Set.copyOf(biomeBlacklist) : Set.of();
        if (strategy == RtpStrategy.AUTO) {
            strategy = world.getEnvironment() == World.Environment.NETHER ? RtpStrategy.BOTTOM_UP : RtpStrategy.HIGHEST_BLOCK;
        }
        cacheSettings = cacheSettings != null ? cacheSettings : LocationCacheSettings.DISABLED;
    }

    /**
     * Both bounds are inclusive and a null bound means no limit: with minY 60 and maxY 120, y 59
     * and y 121 are invalid while 60 and 120 pass.
     */
    public boolean isYInvalid(int y) {
        if (minY != null && y < minY) return true;
        return maxY != null && y > maxY;
    }

    /**
     * Takes the required fields in its constructor. Until a setter overrides them, the optional
     * ones are empty blacklists, no Y bounds, AUTO and disabled caching.
     */
    public static class Builder {
        private final World world;
        private final RandomPointShape shape;
        private final int minRadius;
        private final int maxRadius;
        private final int centerX;
        private final int centerZ;
        private final int maxTries;
        private Set<Material> blockBlacklist = Collections.emptySet();
        private Set<Biome> biomeBlacklist = Collections.emptySet();
        private Integer minY = null;
        private Integer maxY = null;
        private RtpStrategy strategy = RtpStrategy.AUTO;
        private LocationCacheSettings cacheSettings = LocationCacheSettings.DISABLED;

        public Builder(World world, RandomPointShape shape, int minRadius, int maxRadius, int centerX, int centerZ, int maxTries) {
            this.world = world;
            this.shape = shape;
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.maxTries = maxTries;
        }

        public Builder setBlockBlacklist(Set<Material> blockBlacklist) {
            this.blockBlacklist = blockBlacklist != null ? blockBlacklist : Collections.emptySet();
            return this;
        }

        public Builder setBiomeBlacklist(Set<Biome> biomeBlacklist) {
            this.biomeBlacklist = biomeBlacklist != null ? biomeBlacklist : Collections.emptySet();
            return this;
        }

        public Builder setMinY(Integer minY) {
            this.minY = minY;
            return this;
        }

        public Builder setMaxY(Integer maxY) {
            this.maxY = maxY;
            return this;
        }

        public Builder setStrategy(RtpStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCacheSettings(LocationCacheSettings cacheSettings) {
            this.cacheSettings = cacheSettings != null ? cacheSettings : LocationCacheSettings.DISABLED;
            return this;
        }

        public RtpProfile build() {
            return new RtpProfile(world, shape, minRadius, maxRadius, centerX, centerZ, maxTries, blockBlacklist, biomeBlacklist, minY, maxY, strategy, cacheSettings);
        }
    }
}
