/*
 * Tests the location cache through one Harness with WorldGuard enabled, cache amount 3 and chunks
 * held by tickets. The first /wild misses the pool and falls back to a live search while the pool
 * fills, and the console performance report exposes the counters. The test then claims every held
 * chunk to make all entries stale, and reloads to check that tickets are freed and the pool is
 * rebuilt. Next it makes refills fail. Last it enables center.player, which turns the cache off
 * with a warning. The world is kept after the Harness closes, so the test can check that closing
 * lets every held chunk go.
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocationCacheTest {
    @TempDir
    Path dir;

    @Test
    void thePoolFillsServesRefillsDropsStaleEntriesAndLetsItsChunksGo() throws Exception {
        // Declared outside the try so the last assertion can read the tickets after the Harness
        // has closed.
        World world;
        try (Harness h = new Harness(dir, server -> server.getPluginManager().setPluginEnabled("WorldGuard", true),
                "global.cooldown.enabled", false, "hooks.worldguard", true, "global.cache.enabled", true,
                "global.cache.amount", 3, "global.cache.keep-chunks-loaded", true)) {
            world = h.world("world");
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            // With keep-chunks-loaded, each of the 3 cached entries holds one ticketed chunk.
            assertEquals(3, world.getTicketedChunks().size());
            h.run(steve, "wild");
            // The second /wild is a cache hit. Refilled entries are expected at 4: the 3 that fill
            // the pool plus 1 that replaces the served entry.
            h.run(h.server.getConsole(), "wild performance");
            assertTrue(h.server.getConsole().getReceived().containsAll(List.of(
                    "cache misses (world: world): 1", "fallback searches: 1", "cache hits (world: world): 1",
                    "refilled cache entries: 4",
                    "Cache: CacheStats[pools=1, locations=3, targets=3, activeRefills=0, heldChunks=3]")));

            // Every cached chunk becomes a region, so each entry fails the live check on its turn.
            Set<String> cached = world.getTicketedChunks();
            for (String chunk : cached) {
                // Ticket keys are read as chunkX,chunkZ. Times 16 gives the chunk's first block
                // and plus 15 its last, so each claim covers exactly one chunk.
                int x = Integer.parseInt(chunk.split(",")[0]) * 16;
                int z = Integer.parseInt(chunk.split(",")[1]) * 16;
                h.server.claim("WorldGuard", world, x, z, x + 15, z + 15);
            }
            h.run(steve, "wild");
            // The landing must lie outside every WorldGuard claim, even though every cached spot
            // is now claimed.
            assertNull(h.server.claimAt("WorldGuard", steve.getLocation()));
            h.run(h.server.getConsole(), "wild performance");
            // All 3 entries are expected to be thrown out as stale on their turn.
            assertTrue(h.server.getConsole().getReceived().contains("stale cache entries: 3"));

            h.run(h.server.getConsole(), "wild reload");
            // Reload drops the pool and its tickets, and the next /wild fills it to 3 again.
            assertTrue(world.getTicketedChunks().isEmpty());
            h.run(steve, "wild");
            assertEquals(3, world.getTicketedChunks().size());

            // Refills that find nothing end, so they hold no refill slot that another pool needs.
            h.set("global.y-min", 1000);
            h.run(steve, "wild");
            h.run(h.server.getConsole(), "wild performance");
            List<String> report = h.server.getConsole().getReceived();
            // With y-min 1000 the refills find nothing. Two are counted as failed, and the last
            // report line must show no refill still active.
            assertTrue(report.contains("failed refills: 2"));
            assertTrue(report.get(report.size() - 1).contains("activeRefills=0"), report.get(report.size() - 1));

            h.set("global.center.player", true);
            h.run(steve, "wild");
            // center.player makes every search start at a different place, so the plugin warns and
            // does not use the pool.
            assertTrue(h.server.getOutput().contains(
                    "[WARNING] [WildRTP] Location cache is disabled for global because center.player is enabled."));
        }
        // Closing the Harness is expected to release every chunk ticket.
        assertTrue(world.getTicketedChunks().isEmpty());
    }
}
