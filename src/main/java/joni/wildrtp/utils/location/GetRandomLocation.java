package joni.wildrtp.utils.location;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.random.RandomPoint;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * The search itself: random points of the profile's shape, one after another, until one has safe
 * ground or maxTries points have failed.
 */
public final class GetRandomLocation {
    private static final int NO_GROUND = Integer.MIN_VALUE;

    private GetRandomLocation() {
    }

    /** Completes with null when no point of maxTries was safe. */
    public static CompletableFuture<SafeLocation> getRandomSafeLocationAsync(RtpProfile profile, Logger log) {
        CompletableFuture<SafeLocation> result = new CompletableFuture<>();
        tryPoint(profile, 1, log, result);
        return result;
    }

    private static void tryPoint(RtpProfile profile, int attempt, Logger log, CompletableFuture<SafeLocation> result) {
        World world = profile.world();
        if (attempt > profile.maxTries()) {
            log.warning("No safe location found in " + world.getName() + " after " + profile.maxTries() + " tries.");
            result.complete(null);
            return;
        }
        RandomPoint point = profile.shape().generate(profile.minRadius(), profile.maxRadius(), profile.centerX(), profile.centerZ());
        int x = point.x();
        int z = point.z();
        // A point outside the border is dropped before its chunk is loaded or generated.
        if (!world.getWorldBorder().isInside(new Location(world, x + 0.5, 0, z + 0.5))) {
            Debug.log("Try " + attempt + ": " + x + ", " + z + " is outside the world border.");
            tryPoint(profile, attempt + 1, log, result);
            return;
        }
        // The chunk future completes on the thread that owns the chunk, so the live checks after
        // the height search may read the world there.
        world.getChunkAtAsync(x >> 4, z >> 4).thenAccept(chunk -> {
            int y = findGround(chunk.getChunkSnapshot(), x & 15, z & 15, profile);
            // The player stands in the middle of the block above the ground.
            Location feet = new Location(world, x + 0.5, y + 1, z + 0.5);
            if (y == NO_GROUND) {
                Debug.log("Try " + attempt + ": " + x + ", " + z + " has no safe ground for " + profile.strategy() + ".");
            } else if (!LocationSafetyValidator.isSafeLive(feet, profile)) {
                Debug.log("Try " + attempt + ": " + x + ", " + y + ", " + z + " is refused by the biome or region checks.");
            } else {
                Debug.log("Try " + attempt + ": found safe ground at " + x + ", " + y + ", " + z + ".");
                result.complete(new SafeLocation(feet, attempt));
                return;
            }
            tryPoint(profile, attempt + 1, log, result);
        }).exceptionally(error -> {
            result.completeExceptionally(error);
            return null;
        });
    }

    /**
     * The ground block's y by the profile's strategy, or NO_GROUND. The scans keep two blocks of room
     * under the world's logical height, so a nether search stays below the bedrock roof.
     */
    private static int findGround(ChunkSnapshot snapshot, int x, int z, RtpProfile profile) {
        World world = profile.world();
        int bottom = world.getMinHeight();
        int top = Math.min(world.getMaxHeight(), bottom + world.getLogicalHeight()) - 3;
        if (profile.strategy() == RtpStrategy.HIGHEST_BLOCK) {
            int y = snapshot.getHighestBlockYAt(x, z);
            return y <= top && LocationSafetyValidator.isSafeInSnapshot(snapshot, x, y, z, profile) ? y : NO_GROUND;
        }
        boolean topDown = profile.strategy() == RtpStrategy.TOP_DOWN;
        for (int step = 0; step <= top - bottom; step++) {
            int y = topDown ? top - step : bottom + step;
            if (LocationSafetyValidator.isSafeInSnapshot(snapshot, x, y, z, profile)) return y;
        }
        return NO_GROUND;
    }
}
