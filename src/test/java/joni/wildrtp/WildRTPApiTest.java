/*
 * Two JUnit tests run the plugin inside a Harness over a temporary directory, with config
 * overrides given as key and value pairs. Each action runs on the server thread through
 * runAndWait, and settle then lets time pass before the checks on the player's world, position and
 * recorded messages. The first test goes through the public WildRTPApi and checks that it throws
 * once the harness is closed. The second calls the teleport service directly with a custom profile
 * and a delay.
 */
package joni.wildrtp;

import static joni.wildrtp.Harness.standsSafely;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import joni.wildrtp.api.TpOptions;
import joni.wildrtp.api.WildRTPApi;
import joni.wildrtp.utils.config.RtpConfigContext;
import joni.wildrtp.utils.location.RtpProfile;
import joni.wildrtp.utils.location.SafeLocationRequest;
import joni.wildrtp.utils.random.RandomPointShape;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WildRTPApiTest {
    @TempDir
    Path dir;

    @Test
    void otherPluginsTeleportThroughTheApiWhileThePluginRuns() throws Exception {
        // Declared outside the try so that the last check can still use Steve after the harness
        // closes.
        Player steve;
        // The options built from the config further down must reflect these overrides: no
        // cooldown, a spawnpoint set, and a charge of 5.
        try (Harness h = new Harness(dir, "global.cooldown.enabled", false, "global.set-spawnpoint", true,
                "hooks.vault.settings.pay-by-teleport.enabled", true, "hooks.vault.settings.pay-by-teleport.price", 5)) {
            steve = h.player("Steve");
            World world = h.world("world");
            World nether = h.world("world_nether");

            h.server.runAndWait(() -> WildRTPApi.rtp(steve));
            h.server.settle(Harness.QUIET_MILLIS);
            assertEquals(world, steve.getWorld());
            assertTrue(standsSafely(steve.getLocation()));

            h.server.runAndWait(() -> WildRTPApi.rtp(steve, nether));
            h.server.settle(Harness.QUIET_MILLIS);
            assertEquals(nether, steve.getWorld());
            assertTrue(standsSafely(steve.getLocation()) && steve.getLocation().getY() < 127);

            TpOptions fromConfig = WildRTPApi.configOptions(steve, world).build();
            assertFalse(fromConfig.useCooldown || fromConfig.useMovetimer);
            assertTrue(fromConfig.useFeedback && fromConfig.setSpawnpoint);
            // The price of 5 from the overrides comes back as the double 5.0.
            assertEquals(5.0, fromConfig.chargeTeleport);

            // The count is taken first so that only messages from the quiet teleport are checked.
            int received = steve.getReceived().size();
            TpOptions quiet = new TpOptions.Builder().useFeedback(false).useMovetimer(false).build();
            h.server.runAndWait(() -> WildRTPApi.rtp(steve, world, quiet));
            h.server.settle(Harness.QUIET_MILLIS);
            List<String> after = steve.getReceived().subList(received, steve.getReceived().size());
            // With feedback and the move timer off, the teleport record should be the only entry;
            // the list is printed if the check fails.
            assertEquals(1, after.size(), after.toString());
            assertTrue(after.get(0).startsWith("teleport: world "));
        }
        assertThrows(IllegalStateException.class, () -> WildRTPApi.rtp(steve));
    }

    @Test
    void teleportCustomSearchesByTheGivenProfileAfterItsDelay() throws Exception {
        try (Harness h = new Harness(dir)) {
            Player steve = h.player("Steve");
            World world = h.world("world");
            // Messages and commands come from the near destination; the place from the profile.
            SafeLocationRequest request = new SafeLocationRequest(steve,
                    RtpConfigContext.of("commands.rtp.destinations.near", null, world),
                    WildRTP.getInstance().getConfigManager().getConfigDocument(), h.plugin.getLogger());
            RtpProfile profile = new RtpProfile.Builder(world, RandomPointShape.SQUARE, 0, 3, 260, 40, 25).build();
            h.server.runAndWait(() -> WildRTP.getInstance().getTeleportService()
                    .teleportCustom(steve, request, profile, new TpOptions.Builder().useMovetimer(false).build(), 1));
            h.server.settle(Harness.QUIET_MILLIS);
            // Before the delay passes Steve has not moved: his Y is still one above the highest
            // block at 0, 0.
            assertEquals(world.getHighestBlockYAt(0, 0) + 1, steve.getLocation().getY());

            // 1500 ms gives the delayed search and teleport time to finish.
            h.server.settle(1500);
            Location at = steve.getLocation();
            // A block X from 257 to 263 and a Z from 37 to 43 pass this check.
            assertTrue(standsSafely(at) && Math.abs(at.getBlockX() - 260) <= 3 && Math.abs(at.getBlockZ() - 40) <= 3);
            assertTrue(steve.getReceived().contains("message: [WildRTP] Looking for a safe place..."));
        }
    }
}
