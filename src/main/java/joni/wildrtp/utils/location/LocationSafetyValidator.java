/*
 * Checks whether a column is a safe landing spot, either from a chunk snapshot, where y is the
 * ground block, or from the live world, where the location is the feet block and the ground sits
 * one below. Both need solid, non-blacklisted ground with two air blocks above it. The live check
 * also needs the profile's world, a spot inside the border, an allowed biome and, when a hook
 * manager exists, its approval.
 */
package joni.wildrtp.utils.location;

import joni.wildrtp.WildRTP;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;

public final class LocationSafetyValidator {

    /**
     * x and z are the chunk-relative coordinates ChunkSnapshot expects, and y is the ground block.
     */
    public static boolean isSafeInSnapshot(ChunkSnapshot cs, int x, int y, int z, RtpProfile p) {
        if (p.isYInvalid(y)) return false;

        Material ground = cs.getBlockData(x, y, z).getMaterial();
        if (!ground.isSolid() || p.blockBlacklist().contains(ground)) return false;

        return cs.getBlockData(x, y + 1, z).getMaterial().isAir()
            && cs.getBlockData(x, y + 2, z).getMaterial().isAir();
    }

    public static boolean isSafeLive(Location loc, RtpProfile p) {
        if (loc.getWorld() == null) return false;
        if (!loc.getWorld().getUID().equals(p.world().getUID())) return false;
        if (!loc.getWorld().getWorldBorder().isInside(loc)) return false;
        if (p.isYInvalid(loc.getBlockY() - 1)) return false;

        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        // Rejects a spot whose ground block lies below the world floor or whose head block reaches
        // the build limit, before any block is read.
        if (y - 1 < loc.getWorld().getMinHeight() || y + 1 >= loc.getWorld().getMaxHeight()) return false;

        Material ground = loc.getWorld().getBlockAt(x, y - 1, z).getType();
        if (!ground.isSolid() || p.blockBlacklist().contains(ground)) return false;

        if (!loc.getWorld().getBlockAt(x, y, z).getType().isAir()) return false;
        if (!loc.getWorld().getBlockAt(x, y + 1, z).getType().isAir()) return false;

        if (p.biomeBlacklist().contains(loc.getWorld().getBiome(x, y, z))) return false;
        return WildRTP.getInstance().getHookManager() == null
            || WildRTP.getInstance().getHookManager().isLocationAllowed(loc);
    }
}
