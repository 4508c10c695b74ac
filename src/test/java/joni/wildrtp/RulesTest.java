/*
 * Unit-level tests of the shape generators, the cache target formula, the config fallback in
 * SafeLocationRequest and the destination registry. They run on YAML parsed from inline text
 * rather than on a running plugin. An anonymous Logger, wired in the constructor, copies each
 * logged message into warnings. Tests can then count the messages or compare them word for word.
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dev.dejvokep.boostedyaml.YamlDocument;

import joni.wildrtp.cache.LocationCacheSettings;
import joni.wildrtp.utils.config.RtpDestinationRegistry;
import joni.wildrtp.utils.location.SafeLocationRequest;
import joni.wildrtp.utils.random.RandomPoint;
import joni.wildrtp.utils.random.RandomPointShape;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** The rules that the search and the config rest on, each checked where it can go wrong. */
class RulesTest {
    @TempDir
    Path dir;

    /**
     * JUnit makes a new instance for each test by default, so this list starts empty in every
     * test.
     */
    private final List<String> warnings = new ArrayList<>();
    private final Logger log = Logger.getAnonymousLogger();

    RulesTest() {
        // Turning off parent handlers keeps these messages off the console, so only the handler
        // below sees them.
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only the raw message text is kept, with no level and no filled-in parameters.
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @Test
    void shapesKeepEveryPointBetweenMinAndMax() {
        // 2000 draws per shape give many chances to hit the edges of the ring.
        for (int i = 0; i < 2000; i++) {
            // The arguments line up with the checks below as min 100, max 300, centre x 1000 and
            // centre z -1000.
            RandomPoint square = RandomPointShape.SQUARE.generate(100, 300, 1000, -1000);
            int dx = Math.abs(square.x() - 1000);
            int dz = Math.abs(square.z() + 1000);
            // For the square, the larger offset must reach min and each offset must stay within
            // max. For example, (1050, -1250) gives dx 50 and dz 250 and passes.
            assertTrue(Math.max(dx, dz) >= 100 && dx <= 300 && dz <= 300, square.toString());
            RandomPoint circle = RandomPointShape.CIRCLE.generate(100, 300, 1000, -1000);
            double distance = Math.hypot(circle.x() - 1000, circle.z() + 1000);
            // For the circle, the low bound is 98 rather than 100 to leave room for rounding to
            // whole blocks, and max is exclusive.
            assertTrue(distance >= 98 && distance < 300, circle.toString());
        }
    }

    @Test
    void theCacheTargetScalesWithThePlayersOnlineWithinItsBounds() {
        LocationCacheSettings auto = new LocationCacheSettings(true, -1, false);
        // The expected values fit two entries per online player held between 10 and 100. 3 players
        // give 6, raised to 10; 30 give 60; 80 give 160, cut to 100.
        assertEquals(List.of(10, 60, 100), List.of(auto.targetAmount(3), auto.targetAmount(30), auto.targetAmount(80)));
        // A fixed amount of 3 ignores the player count.
        assertEquals(3, new LocationCacheSettings(true, 3, false).targetAmount(80));
        assertEquals(0, LocationCacheSettings.DISABLED.targetAmount(80));
    }

    @Test
    void requestSettingsFallBackPastBadValuesAndRefuseImpossibleOnes() throws Exception {
        Player steve = StandinServer.start(dir.toFile()).player("Steve");
        // Global has a valid shape but a non-numeric cache amount. The world section has an
        // unknown shape and a negative price.
        SafeLocationRequest request = new SafeLocationRequest(steve, yaml("""
                global: {shape: SQUARE, min: 10, max: 20, cache: {enabled: true, amount: lots}}
                custom: {world: {shape: TRIANGLE, hooks: {vault: {settings: {pay-by-teleport: {enabled: true, price: -5}}}}}}
                """), log);
        // The unknown TRIANGLE falls back to global's SQUARE.
        assertEquals(RandomPointShape.SQUARE, request.getShape());
        // The negative price of -5 falls back to 0.
        assertEquals(0, request.getVaultPaymentSettings().fixed_amount());
        // The amount lots turns the cache off instead of failing.
        assertEquals(LocationCacheSettings.DISABLED, request.getCacheSettings());
        // There is one warning for each of the three bad values.
        assertEquals(3, warnings.size(), warnings.toString());

        // min above max, and a target world that does not exist, throw instead of falling back.
        assertThrows(IllegalArgumentException.class,
                () -> new SafeLocationRequest(steve, yaml("global: {min: 500, max: 100}"), log));
        assertThrows(IllegalArgumentException.class,
                () -> new SafeLocationRequest(steve, yaml("global: {tp-in-other-world: nowhere, max: 100}"), log));
    }

    @Test
    void destinationsNeedAnExistingProfileAndAreFoundInAnyCase() throws Exception {
        RtpDestinationRegistry registry = RtpDestinationRegistry.load(yaml("""
                profiles: {far: {min: 1000}}
                custom: {world: {use-profile: gone}}
                commands: {rtp: {destinations: {Far: {use-profile: far}, lost: {use-profile: gone}}}}
                """), log);
        // Lookup ignores case: the destination is defined as Far and found as FAR.
        assertEquals("far", registry.find("FAR").orElseThrow().profileName());
        // A destination whose profile is missing is dropped at load time.
        assertTrue(registry.find("lost").isEmpty());
        // The list order shows that the destination warning is logged before the world-profile
        // warning.
        assertEquals(List.of("Ignoring RTP destination 'lost': profile 'gone' does not exist.",
                "World profile 'custom.world' references missing profile 'gone'."), warnings);
    }

    private static YamlDocument yaml(String text) throws Exception {
        // The text's UTF-8 bytes go to YamlDocument.create, which parses them into a document.
        return YamlDocument.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }
}
