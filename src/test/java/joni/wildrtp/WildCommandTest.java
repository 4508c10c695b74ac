/*
 * End-to-end tests of the /wild and /rtp commands. They cover a landing with all its feedback, the
 * cooldown and its bypass, the move timer, a second request during a search, the world list, a
 * player quitting mid-search, debug output, the words help, info, reload and performance, and
 * named destinations. Each test starts a Harness, runs commands as a player or as the console, and
 * reads what the player received, the server output or the console's report. Where two actions
 * must both happen before the outcome, they are issued together inside runAndWait.
 */
package joni.wildrtp;

import static joni.wildrtp.Harness.distance;
import static joni.wildrtp.Harness.lastMessage;
import static joni.wildrtp.Harness.standsSafely;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WildCommandTest {
    @TempDir
    Path dir;

    @Test
    void wildLandsOnSafeGroundWithTheConfiguredFeedback() throws Exception {
        // set-spawnpoint and force-close-inventories are switched on for the respawn-location and
        // inventory-closed lines expected below.
        try (Harness h = new Harness(dir, "global.set-spawnpoint", true, "force-close-inventories", true)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");

            Location at = steve.getLocation();
            assertTrue(standsSafely(at), "landed at " + at);
            double distance = distance(at, 0, 0);
            // The landing must be at least 198 and under 2000 blocks from the origin.
            assertTrue(distance >= 198 && distance < 2000, "distance " + distance);
            // These are block coordinates as the messages print them, such as 812 64 -330, so a
            // fractional spot still matches.
            String xyz = at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ();
            List<String> received = steve.getReceived();
            // containsAll checks only that each line is there, not the order the lines came in.
            assertTrue(received.containsAll(List.of(
                    "message: [WildRTP] Looking for a safe place...",
                    "title: Searching | for a safe place (10/40/10 ticks)",
                    "sound: BLOCK_NOTE_BLOCK_PLING",
                    "effect: BLINDNESS for 40 ticks",
                    "inventory closed",
                    "teleport: " + at,
                    "respawn location: " + at,
                    "message: [WildRTP] You landed at " + xyz + ".",
                    "title: Welcome | to " + xyz + " (10/40/10 ticks)",
                    "sound: ENTITY_ENDERMAN_TELEPORT",
                    "effect: NIGHT_VISION for 100 ticks")), received.toString());
            // The console commands get the start spot 0 73 0 and the landing as whole block
            // coordinates.
            assertTrue(h.server.getOutput().containsAll(List.of(
                    "[Server] CONSOLE ran: say Steve is looking for a place from 0 73 0",
                    "[Server] CONSOLE ran: say Steve landed at " + xyz)));
        }
    }

    @Test
    void aSecondWildWaitsForTheCooldownUnlessBypassed() throws Exception {
        try (Harness h = new Harness(dir)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            Location landed = steve.getLocation();

            h.run(steve, "wild");
            assertEquals(landed, steve.getLocation());
            // 59 or 60 allows for a second passing between the two runs.
            assertTrue(lastMessage(steve).matches("message: \\[WildRTP] You can use /wild again in (59|60) seconds\\."),
                    lastMessage(steve));

            steve.addPermission("wildrtp.cooldown.bypass");
            // With the bypass permission, /rtp teleports despite the cooldown set by the first
            // run.
            h.run(steve, "rtp");
            assertNotEquals(landed, steve.getLocation());
        }
    }

    @Test
    void theMoveTimerCountsDownAndAMoveCancelsIt() throws Exception {
        try (Harness h = new Harness(dir, "global.movetimer.enabled", true, "global.movetimer.time", 2)) {
            Player steve = h.player("Steve");
            Location start = steve.getLocation();
            h.run(steve, "wild");
            assertEquals("message: [WildRTP] Teleporting in 2 seconds. Do not move.", lastMessage(steve));

            // A step of one block along x counts as a move.
            steve.moveTo(new Location(start.getWorld(), start.getX() + 1, start.getY(), start.getZ()));
            h.server.settle(1500);
            assertTrue(steve.getReceived().containsAll(List.of(
                    "message: [WildRTP] You moved, so the teleport was cancelled.", "sound: ENTITY_VILLAGER_NO")));
            // After a cancel, no teleport line may appear at all.
            assertTrue(steve.getReceived().stream().noneMatch(line -> line.startsWith("teleport: ")));

            h.run(steve, "wild");
            h.server.settle(1500);
            // Without a move, the count reaches 1 and a teleport follows.
            assertTrue(steve.getReceived().contains("message: [WildRTP] Teleporting in 1 seconds. Do not move."));
            assertTrue(standsSafely(steve.getLocation()));
            assertTrue(steve.getReceived().stream().anyMatch(line -> line.startsWith("teleport: ")));

            // A player who leaves during the count may count again after joining anew.
            Player alex = h.player("Alex");
            h.run(alex, "wild");
            alex.quit();
            h.server.settle(1500);
            // A new Player with the same name, at Alex's last spot, models Alex joining again.
            // Hearing the full 2 second count again shows the quit left no timer behind.
            Player back = new Player("Alex", alex.getLocation());
            h.run(back, "wild");
            assertEquals("message: [WildRTP] Teleporting in 2 seconds. Do not move.", lastMessage(back));
        }
    }

    @Test
    void aSecondRequestWhileSearchingIsRefused() throws Exception {
        try (Harness h = new Harness(dir)) {
            Player steve = h.player("Steve");
            h.server.runAndWait(() -> {
                // Both dispatches are issued in one runAndWait, so the second arrives while the
                // first search is still open.
                h.server.dispatch(steve, "wild");
                h.server.dispatch(steve, "wild");
            });
            h.server.settle(Harness.QUIET_MILLIS);

            assertTrue(steve.getReceived().contains("message: [WildRTP] Your search is still running."));
            // Exactly one teleport results from the two requests.
            assertEquals(1, steve.getReceived().stream().filter(line -> line.startsWith("teleport: ")).count());
        }
    }

    @Test
    void theWorldListDecidesWhereWildMayBeUsed() throws Exception {
        // The pairs set list mode blacklist, with world on the blacklist.
        try (Harness h = new Harness(dir, "list", "blacklist", "blacklist", List.of("world"))) {
            Player steve = h.player("Steve");
            Location start = steve.getLocation();
            h.run(steve, "wild");
            assertEquals("message: [WildRTP] /wild cannot be used in this world.", lastMessage(steve));

            h.set("list", "whitelist");
            h.set("whitelist", List.of("world_nether"));
            h.run(steve, "wild");
            // Only the nether is whitelisted, so Steve in world stays put.
            assertEquals(start, steve.getLocation());

            h.set("whitelist", List.of("world"));
            h.run(steve, "wild");
            assertNotEquals(start, steve.getLocation());
        }
    }

    @Test
    void aPlayerWhoLeavesIsNotTeleportedAndGetsNoCooldown() throws Exception {
        try (Harness h = new Harness(dir, server -> server.getPluginManager().setPluginEnabled("PlaceholderAPI", true))) {
            Player steve = h.player("Steve");
            Location start = steve.getLocation();
            h.server.runAndWait(() -> {
                h.server.dispatch(steve, "wild");
                // The quit follows the dispatch in the same block, so the player is gone before
                // the search finishes.
                steve.quit();
            });
            h.server.settle(Harness.QUIET_MILLIS);

            assertEquals(start, steve.getLocation());
            // A cooldown placeholder of 0 shows that no cooldown was recorded.
            assertEquals("0", me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(steve, "%wildrtp_cooldown%"));
            // No landed-at console command runs for the player who left.
            assertTrue(h.server.getOutput().stream().noneMatch(line -> line.contains("landed at")));
        }
    }

    @Test
    void debugLogsTheSearchAndTellsThePlayerItsDuration() throws Exception {
        try (Harness h = new Harness(dir, "debug", true)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");
            // With debug on, each try is logged and the player is told how long the RTP took.
            assertTrue(h.server.getOutput().stream().anyMatch(line -> line.startsWith("[INFO] [WildRTP] [Debug] Try 1: ")));
            assertTrue(lastMessage(steve).matches("message: RTP for Steve took [0-9.]+ s\\."), lastMessage(steve));

            h.set("debug", false);
            // The output size is noted so only lines from Alex's run are checked for debug text.
            int printed = h.server.getOutput().size();
            Player alex = h.player("Alex");
            h.run(alex, "wild");
            assertTrue(h.server.getOutput().subList(printed, h.server.getOutput().size()).stream()
                    .noneMatch(line -> line.contains("[Debug]")));
            assertTrue(alex.getReceived().stream().noneMatch(line -> line.contains(" took ")));
        }
    }

    @Test
    void managementWordsHelpInfoReloadAndPerformance() throws Exception {
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild help");
            // The prefix is cut off each message before comparing. far and near are the
            // destinations defined in this config.
            assertEquals(List.of("/wild - teleport to a random safe place",
                    "/wild <destination> - teleport by a named destination's settings: far, near",
                    "/wild help - this list", "/wild info - the plugin's version"),
                    Harness.messages(steve).stream().map(line -> line.substring("message: [WildRTP] ".length())).toList());
            h.run(steve, "wild info");
            assertEquals("message: [WildRTP] WildRTP version 1.0.0", lastMessage(steve));
            h.run(steve, "wild reload");
            // Steve lacks permission for reload and performance, so both are refused.
            assertEquals("message: [WildRTP] You may not use that.", lastMessage(steve));
            h.run(steve, "wild performance");
            assertEquals("message: [WildRTP] You may not use that.", lastMessage(steve));

            // An edit of the file on disk reaches the next /wild only through reload.
            h.edit("global.min", 6000);
            h.edit("global.max", 6050);
            h.run(h.server.getConsole(), "wild reload");
            assertTrue(h.server.getConsole().getReceived().contains("[WildRTP] The config and the messages were reloaded."));
            h.run(steve, "wild");
            h.run(steve, "wild");
            double distance = distance(steve.getLocation(), 0, 0);
            // Both runs use min 6000 and max 6050, and 5998 leaves two blocks for rounding.
            assertTrue(distance >= 5998 && distance < 6050, "distance " + distance);

            h.run(h.server.getConsole(), "wild performance");
            List<String> report = h.server.getConsole().getReceived();
            // Only the two /wild runs after the reload searched, so attempts and successes are
            // each 2. The cache is off, so every CacheStats field reads 0.
            assertTrue(report.contains("attempts (world: world): 2"), report.toString());
            assertTrue(report.stream().anyMatch(line -> line.matches("success \\(world: world\\): 2 \\(average [0-9.]+ ms\\)")));
            assertTrue(report.contains("Cache: CacheStats[pools=0, locations=0, targets=0, activeRefills=0, heldChunks=0]"));
        }
    }

    @Test
    void destinationsTeleportByTheirOwnSettings() throws Exception {
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false,
                "commands.rtp.destinations.reload.min", 1)) {
            // A destination named reload is rejected at start, because /wild uses that word for
            // management.
            assertTrue(h.server.getOutput().contains(
                    "[WARNING] [WildRTP] Ignoring RTP destination 'reload': the name is reserved for /wild management."));
            Player steve = h.player("Steve");
            h.run(steve, "rtp far");
            double far = distance(steve.getLocation(), 0, 0);
            assertTrue(far >= 2998 && far < 6000, "far " + far);
            // NEAR in capitals still finds the destination near. Its landing must be at least 48
            // and under 300 blocks from the origin.
            h.run(steve, "rtp NEAR");
            double near = distance(steve.getLocation(), 0, 0);
            assertTrue(near >= 48 && near < 300, "near " + near);
            h.run(steve, "rtp nowhere");
            assertEquals("message: [WildRTP] There is no destination called nowhere.", lastMessage(steve));

            // Turning destinations off in the file takes effect only after the reload below.
            h.edit("commands.rtp.enabled", false);
            h.run(h.server.getConsole(), "wild reload");
            h.run(steve, "rtp far");
            assertEquals("message: [WildRTP] Destinations are turned off.", lastMessage(steve));
        }
    }
}
