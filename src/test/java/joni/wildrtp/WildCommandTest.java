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
        try (Harness h = new Harness(dir, "global.set-spawnpoint", true, "force-close-inventories", true)) {
            Player steve = h.player("Steve");
            h.run(steve, "wild");

            Location at = steve.getLocation();
            assertTrue(standsSafely(at), "landed at " + at);
            double distance = distance(at, 0, 0);
            assertTrue(distance >= 198 && distance < 2000, "distance " + distance);
            String xyz = at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ();
            List<String> received = steve.getReceived();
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
            assertTrue(h.server.getOutput().containsAll(List.of(
                    "[Server] CONSOLE ran: say Steve is looking for a place from 0 73 0",
                    "[Server] CONSOLE ran: say Steve landed at " + xyz)));
        }
    }
}
