/*
 * Integration tests of the search settings: shapes with min and max around a fixed or player
 * centre, landing strategies, world-border max, teleports into other worlds, block and biome
 * blacklists, height limits, and per-world custom sections with profiles. Each test starts a
 * Harness with config pairs, runs /wild, and checks where the player ends up, using
 * Harness.distance and standsSafely. Most tests turn the cooldown off so several runs fit in one
 * test. Later steps change settings with set and depend on state from earlier ones, such as the
 * player's current spot or balance.
 */
package joni.wildrtp;

import static joni.wildrtp.Harness.distance;
import static joni.wildrtp.Harness.lastMessage;
import static joni.wildrtp.Harness.standsSafely;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MemoryEconomy;

import net.milkbowl.vault.economy.Economy;

class SearchSettingsTest {
    /**
     * This is the message the player gets when a search fails or is refused.
     */
    private static final String ERROR = "message: [WildRTP] No safe place was found. Please try again.";

    @TempDir
    Path dir;

    @Test
    void shapesLandBetweenMinAndMaxOfTheirCentre() throws Exception {
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false, "global.shape", "SQUARE",
                "global.min", 100, "global.max", 300, "global.center.x", 5000, "global.center.z", -3000)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            // Offsets are measured from the centre (5000, -3000). For z, 3000 is added because the
            // centre's z is negative.
            int dx = Math.abs(steve.getLocation().getBlockX() - 5000);
            int dz = Math.abs(steve.getLocation().getBlockZ() + 3000);
            assertTrue(Math.max(dx, dz) >= 100 && dx <= 300 && dz <= 300, dx + ", " + dz);

            // The shape name is given in lowercase and is still expected to work.
            h.set("global.shape", "circle");
            h.set("global.center.player", true);
            h.set("global.min", 10);
            h.set("global.max", 40);
            Player alex = h.player("Alex");
            // Alex stands in block (-7001, 9000), because -7000.5 floors to -7001. With
            // center.player the ring is measured from there.
            alex.moveTo(new Location(h.world("world"), -7000.5, 70, 9000.5));
            h.run(alex, "wild");
            double distance = distance(alex.getLocation(), -7001, 9000);
            // The low bound is 8 rather than 10 to allow for rounding to whole blocks.
            assertTrue(distance >= 8 && distance < 40, "distance " + distance);
        }
    }

    @Test
    void everyStrategyFindsSafeGroundAndAutoStaysUnderTheNetherRoof() throws Exception {
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false)) {
            Player steve = h.player("Steve");
            // before is read on each pass, so a strategy that leaves the player where they are
            // fails its own check.
            for (String strategy : List.of("HIGHEST_BLOCK", "TOP_DOWN", "BOTTOM_UP")) {
                Location before = steve.getLocation();
                h.set("global.strategy", strategy);
                h.run(steve, "wild");
                assertTrue(!before.equals(steve.getLocation()) && standsSafely(steve.getLocation()), strategy);
            }
            // The nether's own profile is left out, so AUTO decides there.
            h.set("custom", null);
            h.set("global.strategy", "AUTO");
            h.set("global.tp-in-other-world", "world_nether");
            h.run(steve, "wild");
            assertEquals(h.world("world_nether"), steve.getWorld());
            // A Y below 127 means the player landed under the nether's bedrock roof, not on top of
            // it.
            assertTrue(standsSafely(steve.getLocation()) && steve.getLocation().getY() < 127, steve.getLocation().toString());
        }
    }

    @Test
    void worldBorderMaxReachesTheNearestEdgeAndACentreOutsideIsRefused() throws Exception {
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false, "global.min", 0, "global.max", "world-border")) {
            // The border stays centred on the origin, so a size of 1000 puts the nearest edge 500
            // blocks away. That is where max world-border reaches.
            h.world("world").getWorldBorder().setSize(1000);
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            assertTrue(standsSafely(steve.getLocation()) && distance(steve.getLocation(), 0, 0) < 500);

            Location landed = steve.getLocation();
            // x 2000 lies beyond the 500-block half-width. The request is refused before any
            // search, the player stays, and the server logs the reason.
            h.set("global.center.x", 2000);
            h.run(steve, "wild");
            assertEquals(landed, steve.getLocation());
            assertEquals(ERROR, lastMessage(steve));
            assertTrue(h.server.getOutput().contains("[WARNING] [WildRTP] RTP for Steve refused: "
                    + "RTP center for global is outside the target world's border."));
        }
    }

    @Test
    void tpInOtherWorldSendsToThatWorldOrTakesAListInTurn() throws Exception {
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false, "global.tp-in-other-world", "world_nether")) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            assertEquals(h.world("world_nether"), steve.getWorld());

            // With a list of worlds, runs take the worlds in turn, so two runs are expected to
            // visit both.
            h.set("global.tp-in-other-world", List.of("world", "world_nether"));
            Set<World> visited = new HashSet<>();
            for (int i = 0; i < 2; i++) {
                h.run(steve, "wild");
                visited.add(steve.getWorld());
            }
            assertEquals(2, visited.size());
        }
    }

    @Test
    void blacklistsAndHeightLimitsAreNeverLandedOnAndAFailedSearchCostsNothing() throws Exception {
        MemoryEconomy economy = new MemoryEconomy();
        try (Harness h = new Harness(dir, server -> {
            server.getPluginManager().setPluginEnabled("Vault", true);
            server.getServicesManager().register(Economy.class, economy);
        }, "global.cooldown.enabled", false, "global.shape", "SQUARE", "global.min", 0, "global.max", 3,
                "global.center.x", 260, "global.center.z", 40, "hooks.vault.enabled", true,
                "hooks.vault.settings.pay-by-teleport.enabled", true, "hooks.vault.settings.pay-by-teleport.price", 10)) {
            // Leaves on every column of the desert square that the search may pick.
            World world = h.world("world");
            // The centre (260, 40) with max 3 gives x 257 to 263 and z 37 to 43: a 7 by 7 patch.
            // Each column gets leaves one block above its highest block.
            for (int x = 257; x <= 263; x++) {
                for (int z = 37; z <= 43; z++) {
                    world.getBlockAt(x, world.getHighestBlockYAt(x, z) + 1, z).setType(Material.OAK_LEAVES);
                }
            }
            Player steve = h.player("Steve");
            economy.setBalance(steve, 100);
            Location start = steve.getLocation();
            // Each row holds key and value pairs applied in order. Settings carry over, so each
            // row first clears the previous row's filter and then sets its own.
            Object[][] refusals = {
                {"global.blocks", List.of("leaves")},
                {"global.blocks", List.of(), "global.biomes", List.of("DESERT")},
                {"global.biomes", List.of(), "global.y-max", 10},
                {"global.y-max", "null", "global.y-min", 300},
            };
            for (Object[] refusal : refusals) {
                for (int i = 0; i < refusal.length; i += 2) {
                    h.set((String) refusal[i], refusal[i + 1]);
                }
                h.run(steve, "wild");
                // The second-to-last element is the key of the filter under test, and it serves as
                // the failure message.
                assertEquals(start, steve.getLocation(), refusal[refusal.length - 2].toString());
                assertEquals(ERROR, lastMessage(steve));
                // A refused search costs nothing: the price of 10 is never taken and 100 stays.
                assertEquals(100, economy.getBalance(steve));
            }

            h.set("global.y-min", "null");
            h.run(steve, "wild");
            Location at = steve.getLocation();
            // With every filter cleared, the player lands on the leaves and pays 10, leaving 90.
            assertEquals(Material.OAK_LEAVES, world.getBlockAt(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ()).getType());
            assertEquals(90, economy.getBalance(steve));
        }
    }

    @Test
    void aWorldsCustomSectionAndItsProfileOverrideGlobalThereOnly() throws Exception {
        // The world's own min of 5000 beats the profile's min of 100, while max 5100 comes from
        // the profile wide.
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false, "custom.world.min", 5000,
                "custom.world.use-profile", "wide", "profiles.wide.min", 100, "profiles.wide.max", 5100)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            double distance = distance(steve.getLocation(), 0, 0);
            // The low bound is 4998 rather than 5000 to allow for rounding to whole blocks.
            assertTrue(distance >= 4998 && distance < 5100, "distance " + distance);

            Player alex = h.player("Alex");
            alex.moveTo(new Location(h.world("world_nether"), 0.5, 60, 0.5));
            h.run(alex, "wild");
            assertEquals(h.world("world_nether"), alex.getWorld());
            // The nether has no custom section in this config, so it uses global, and the landing
            // is expected within 1000 of the origin.
            assertTrue(distance(alex.getLocation(), 0, 0) < 1000);
        }
    }
}
