/*
 * Serves random-teleport locations from per-key pools of pre-searched results, falling back to a
 * live search when a pool is empty or every popped entry fails its re-check. Each hit or miss
 * requests a refill, which chains one async search after another until the pool reaches its
 * target, with at most two chains running at once. When chunks are kept loaded, plugin chunk
 * tickets are reference-counted per chunk and released as entries leave a pool.
 */
package joni.wildrtp.cache;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import joni.wildrtp.performance.PerformanceMetrics;
import joni.wildrtp.scheduler.TaskScheduler;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.location.GetRandomLocation;
import joni.wildrtp.utils.location.LocationSafetyValidator;
import joni.wildrtp.utils.location.RtpProfile;
import joni.wildrtp.utils.location.SafeLocation;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class LocationCacheService {

    /**
     * A refill that would push activeRefills past this is not started; a later requestRefill tries
     * again.
     */
    private static final int MAX_CONCURRENT_REFILLS = 2;
    private final Plugin plugin;
    private final TaskScheduler scheduler;
    private final PerformanceMetrics performanceMetrics;
    private final ConcurrentHashMap<LocationCacheKey, Pool> pools = new ConcurrentHashMap<>();
    /**
     * Pooled entries per chunk relying on a ticket: the ticket is added when the count leaves zero
     * and removed when it returns to zero.
     */
    private final ConcurrentHashMap<ChunkKey, AtomicInteger> heldChunkReferences = new ConcurrentHashMap<>();
    /**
     * Running refill chains; every started chain ends in exactly one finishRefill, which
     * decrements this.
     */
    private final AtomicInteger activeRefills = new AtomicInteger();
    private volatile boolean shuttingDown;

    public LocationCacheService(Plugin plugin, TaskScheduler scheduler, PerformanceMetrics performanceMetrics) {
        this.plugin = plugin;
        this.scheduler = scheduler;
        this.performanceMetrics = performanceMetrics;
    }

    /**
     * Completes with a cached location that still validates, otherwise with a fresh search result,
     * which may be null when that search finds nothing.
     */
    public CompletableFuture<SafeLocation> findOrGenerate(
            RtpProfile profile,
            Logger log
    ) {
        if (!profile.cacheSettings().enabled()) {
            return GetRandomLocation.getRandomSafeLocationAsync(profile, log);
        }

        Pool pool = pools.computeIfAbsent(LocationCacheKey.from(profile), ignored -> new Pool());
        requestRefill(profile, pool, log);
        return takeValid(profile, pool, log)
                .thenCompose(cached -> {
                    if (cached != null) {
                        return CompletableFuture.completedFuture(cached);
                    }
                    // Reached when the pool was empty or every popped entry failed to load or
                    // validate.
                    performanceMetrics.recordCacheMiss("world: "+ profile.world().getName());
                    performanceMetrics.recordFallbackSearch();
                    return GetRandomLocation.getRandomSafeLocationAsync(profile, log)
                            .thenApply(generated -> {
                                // Asked again because the earlier request may have been blocked by
                                // the cap or its chain may have ended.
                                requestRefill(profile, pool, log);
                                return generated;
                            });
                });
    }

    /** Pops cached entries until one still passes the live safety check; completes with null when the pool is empty. */
    private CompletableFuture<SafeLocation> takeValid(
            RtpProfile profile,
            Pool pool,
            Logger log
    ) {
        CachedLocation cached = pool.entries.pollFirst();
        if (cached == null) return CompletableFuture.completedFuture(null);

        // The entry leaves the pool whatever the check decides, so its coordinate is freed for
        // later refills and its chunk reference dropped.
        pool.coordinates.remove(coordinate(cached.location()));
        removeTicket(cached, profile.cacheSettings().keepChunksLoaded());
        CompletableFuture<SafeLocation> result = new CompletableFuture<>();

        long chunkLoadStartedAt = performanceMetrics.isEnabled() ? System.nanoTime() : 0L;
        // The chunk is loaded before the check, since without a held ticket it may have unloaded
        // since the entry was stored.
        cached.location().getWorld().getChunkAtAsync(cached.chunkX(), cached.chunkZ()).whenComplete((chunk, loadError) -> {
            if (chunkLoadStartedAt != 0L) {
                performanceMetrics.recordCacheLoad(System.nanoTime() - chunkLoadStartedAt);
            }
            if (loadError != null) {
                Debug.log("Discarding cached RTP location because its chunk could not load: "
                        + loadError.getMessage());
                // Moves on to the next entry and forwards its outcome, so an unloadable chunk does
                // not fail the request.
                takeValid(profile, pool, log).whenComplete(copy(result));
                return;
            }
            scheduler.runAtLocation(cached.location(), () -> {
                long validationStartedAt = performanceMetrics.isEnabled() ? System.nanoTime() : 0L;
                if (LocationSafetyValidator.isSafeLive(cached.location(), profile)) {
                    if (validationStartedAt != 0L) {
                        performanceMetrics.recordCacheValidation(System.nanoTime() - validationStartedAt);
                    }
                    performanceMetrics.recordCacheHit("world: "+ profile.world().getName());
                    Debug.log("Using cached RTP location at " + cached.location().getBlockX() + "," + cached.location().getBlockY() + "," + cached.location().getBlockZ());
                    requestRefill(profile, pool, log);
                    result.complete(new SafeLocation(cached.location(), 1));
                    if (Debug.isEnabled() && profile.cacheSettings().keepChunksLoaded()) {
                        Debug.log("Chunk is keep-loaded for cached RTP location at chunk coords: " + cached.chunkX() + ", " + cached.chunkZ());
                    }
                } else {
                    if (validationStartedAt != 0L) {
                        performanceMetrics.recordCacheValidation(System.nanoTime() - validationStartedAt);
                    }
                    performanceMetrics.recordStaleEntry();
                    Debug.log("Discarding stale cached RTP location.");
                    // The stale entry is already out of the pool; keep popping until one passes or
                    // the pool runs dry.
                    takeValid(profile, pool, log).whenComplete(copy(result));
                }
            });
        });
        return result;
    }

    /**
     * Forwards a value or error into another future, chaining the recursive takeValid calls onto
     * the one result handed to the caller.
     */
    private static <T> BiConsumer<T, Throwable> copy(CompletableFuture<T> target) {
        return (value, error) -> {
            if (error != null) {
                target.completeExceptionally(error);
            } else {
                target.complete(value);
            }
        };
    }

    private void requestRefill(RtpProfile profile, Pool pool, Logger log) {
        // Recomputed on each request to follow the player count: with fixedAmount -1 and 30
        // players online, max(10, min(100, 60)) gives 60.
        pool.target.set(profile.cacheSettings().targetAmount(Bukkit.getOnlinePlayers().size()));
        if (shuttingDown || pool.cancelled.get() || pool.refilling.get() || pool.entries.size() >= pool.target.get()) {
            return;
        }
        // Two callers can both pass the check above; only the one that flips refilling to true
        // continues.
        if (!pool.refilling.compareAndSet(false, true)) return;
        // With two chains running, a third pool's increment reads 3, is undone, and its flag is
        // cleared so it can retry.
        if (activeRefills.incrementAndGet() > MAX_CONCURRENT_REFILLS) {
            activeRefills.decrementAndGet();
            pool.refilling.set(false);
            return;
        }
        refill(profile, pool, log);
    }

    private void refill(RtpProfile profile, Pool pool, Logger log) {
        if (shuttingDown || pool.cancelled.get() || !profile.cacheSettings().enabled()
                || pool.entries.size() >= pool.target.get()) {
            finishRefill(pool);
            return;
        }

        GetRandomLocation.getRandomSafeLocationAsync(profile, log).whenComplete((safe, error) -> {
            // A search that found nothing completes with null; it ends the chain like an error.
            if (error != null || safe == null || shuttingDown || pool.cancelled.get()) {
                if (error != null) {
                    Debug.log("RTP cache refill stopped: " + error.getMessage());
                }
                // Stopping for shutdown or clear is not counted as a refill failure.
                if (error != null || safe == null) {
                    performanceMetrics.recordRefillFailure();
                }
                finishRefill(pool);
                return;
            }

            CachedLocation cached = new CachedLocation(safe.location());
            String coordinate = coordinate(cached.location());
            // A location already pooled in the same block is dropped and the search runs again.
            if (!pool.coordinates.add(coordinate)) {
                refill(profile, pool, log);
                return;
            }
            addTicketThenStore(cached, profile, pool, () -> refill(profile, pool, log));
        });
    }

    private void addTicketThenStore(
            CachedLocation cached,
            RtpProfile profile,
            Pool pool,
            Runnable next
    ) {
        // With no ticket to take, the entry is stored at once and the chain continues.
        if (!profile.cacheSettings().keepChunksLoaded()) {
            pool.entries.addLast(cached);
            performanceMetrics.recordRefillEntry();
            next.run();
            return;
        }
        scheduler.runAtLocation(cached.location(), () -> {
            // A clear or shutdown during the search ends the chain here; the coordinate is freed
            // because the entry is never stored.
            if (shuttingDown || pool.cancelled.get()) {
                pool.coordinates.remove(coordinate(cached.location()));
                finishRefill(pool);
                return;
            }
            ChunkKey chunkKey = chunkKey(cached);
            AtomicInteger references = heldChunkReferences.computeIfAbsent(chunkKey, ignored -> new AtomicInteger());
            // Only the first entry in a chunk adds the ticket: two entries in chunk (3,-2) take
            // the count from 0 to 1, adding it, then to 2.
            if (references.getAndIncrement() == 0) {
                cached.location().getWorld().addPluginChunkTicket(cached.chunkX(), cached.chunkZ(), plugin);
            }
            pool.entries.addLast(cached);
            // A clear that ran after the check above may have missed this entry; whichever side
            // takes it out of the pool releases its ticket.
            if (pool.cancelled.get() && pool.entries.remove(cached)) {
                removeTicket(cached, true);
            }
            performanceMetrics.recordRefillEntry();
            next.run();
        });
    }

    private void removeTicket(CachedLocation cached, boolean keepChunksLoaded) {
        if (!keepChunksLoaded) return;
        scheduler.runAtLocation(cached.location(), () -> {
            ChunkKey chunkKey = chunkKey(cached);
            AtomicInteger references = heldChunkReferences.get(chunkKey);
            if (references == null) {
                return;
            }
            // The floor keeps the count from going negative, and remove(key, value) removes only
            // this exact counter, so the ticket is released once, when the chunk's last entry
            // goes.
            if (references.updateAndGet(value -> Math.max(0, value - 1)) == 0
                    && heldChunkReferences.remove(chunkKey, references)) {
                cached.location().getWorld().removePluginChunkTicket(cached.chunkX(), cached.chunkZ(), plugin);
            }
        });
    }

    /**
     * Pools are marked cancelled before draining so in-flight refills stop or undo their store
     * instead of refilling a pool being emptied.
     */
    public void clear() {
        pools.forEach((key, pool) -> {
            pool.cancelled.set(true);
            for (CachedLocation cached; (cached = pool.entries.pollFirst()) != null; ) {
                removeTicket(cached, key.keepChunksLoaded());
            }
        });
        pools.clear();
    }

    /**
     * The flag is set before clearing; afterwards requestRefill starts nothing, so cache-enabled
     * requests find empty pools and fall back to live searches.
     */
    public void shutdown() {
        shuttingDown = true;
        clear();
    }

    /**
     * Summed without locking, so totals are loose while refills run.
     */
    public CacheStats snapshot() {
        int locations = 0;
        int targets = 0;
        for (Pool pool : pools.values()) {
            locations += pool.entries.size();
            targets += pool.target.get();
        }
        return new CacheStats(pools.size(), locations, targets,
                activeRefills.get(), heldChunkReferences.size());
    }

    /** Point-in-time cache gauges. */
    public record CacheStats(
            int pools,
            int locations,
            int targets,
            int activeRefills,
            int heldChunks
    ) {
    }

    /**
     * Clears the pool's refilling flag and frees its slot under the global cap.
     */
    private void finishRefill(Pool pool) {
        pool.refilling.set(false);
        activeRefills.decrementAndGet();
    }

    /**
     * Block coordinates, so locations in one block count as duplicates: x 100.7, y 64, z -20.2
     * gives <uuid>:100:64:-21.
     */
    private static String coordinate(Location location) {
        World world = location.getWorld();
        return world.getUID() + ":"
                + location.getBlockX() + ":"
                + location.getBlockY() + ":"
                + location.getBlockZ();
    }

    private static ChunkKey chunkKey(CachedLocation cached) {
        return new ChunkKey(
                cached.location().getWorld().getUID(),
                cached.chunkX(),
                cached.chunkZ());
    }

    private record ChunkKey(UUID worldId, int x, int z) {
    }

    private static final class Pool {
        private final ConcurrentLinkedDeque<CachedLocation> entries = new ConcurrentLinkedDeque<>();
        /**
         * Block coordinates of stored entries, plus one a refill is about to store, used to reject
         * duplicates.
         */
        private final Set<String> coordinates = ConcurrentHashMap.newKeySet();
        private final AtomicBoolean refilling = new AtomicBoolean();
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private final AtomicInteger target = new AtomicInteger();
    }
}
