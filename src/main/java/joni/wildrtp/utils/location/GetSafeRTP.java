/*
 * Turns a request's settings into an RtpProfile and asks the location cache for a safe spot, where
 * the cache decides whether a pooled location fits or a new search runs.
 */
package joni.wildrtp.utils.location;

import java.util.concurrent.CompletableFuture;

import joni.wildrtp.cache.LocationCacheService;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The way from a request's settings to a safe location: the cache serves it when it holds one for
 * the same settings, and a fresh search otherwise.
 */
public final class GetSafeRTP {

    private GetSafeRTP() {
    }

    public static CompletableFuture<SafeLocation> getSafeRtpLocationFromConfigAsync(
            SafeLocationRequest request, JavaPlugin plugin, LocationCacheService locationCacheService) {
        // The cache settings go into the profile too, so the cache can tell which requests share
        // settings.
        RtpProfile profile = new RtpProfile.Builder(request.getTargetWorld(), request.getShape(),
                request.getStartRadius(), request.getEndRadius(), request.getOriginX(), request.getOriginZ(),
                request.getMaxTries())
                .setBlockBlacklist(request.getBlacklistedBlocks())
                .setBiomeBlacklist(request.getBlacklistedBiomes())
                .setMinY(request.getY_min())
                .setMaxY(request.getY_max())
                .setStrategy(request.getStrategy())
                .setCacheSettings(request.getCacheSettings())
                .build();
        return getSafeRtpLocationAsync(profile, plugin, locationCacheService);
    }

    /**
     * Callers that already hold a profile skip the request step and reach the same cache path.
     */
    public static CompletableFuture<SafeLocation> getSafeRtpLocationAsync(
            RtpProfile profile, JavaPlugin plugin, LocationCacheService locationCacheService) {
        return locationCacheService.findOrGenerate(profile, plugin.getLogger());
    }
}
