/*
 * Tests the plugin's links to region plugins, Vault billing and PlaceholderAPI. Each scenario
 * starts a Harness with key and value config pairs, runs /wild for a player, and checks one of
 * three things: whether the player moved, the Vault balance, or the placeholder text. The region
 * test builds every run through lands, which claims the whole search area for all plugins and then
 * enables only some of them. A move therefore means that no active hook blocked the spot. The
 * Vault test keeps one Harness and changes settings with set, so each balance check builds on the
 * steps before it.
 */
package joni.wildrtp;

import static joni.wildrtp.Harness.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MemoryEconomy;

class HooksTest {
    /**
     * These are the plugin names as the server knows them. lands lowercases each one with
     * Locale.ROOT to build its hooks.<name> key, so WorldGuard becomes hooks.worldguard.
     */
    private static final List<String> REGION_PLUGINS = List.of(
            "WorldGuard", "ProtectionStones", "Towny", "Residence", "GriefDefender", "GriefPrevention", "Lands");

    /**
     * lands resolves a subfolder per run under this directory, so each Harness in the same test
     * gets its own folder.
     */
    @TempDir
    Path dir;

    @Test
    void eachRegionHookKeepsTeleportsOutOfItsPluginsAreas() throws Exception {
        // The whole search square is claimed for every plugin, so a teleport lands only where no
        // active hook objects.
        for (String plugin : REGION_PLUGINS) {
            // Both the plugin and its hook are on, so every spot the search can pick is claimed
            // and the player must stay put. The plugin name is the failure message.
            assertFalse(lands(plugin, List.of(plugin), List.of(plugin)), plugin);
        }
        // Every plugin is enabled but no hook is switched on, so the claims are not checked and
        // the player moves.
        assertTrue(lands("hooks-off", REGION_PLUGINS, List.of()));
        // The hooks are switched on for plugins that are not enabled, and the teleport is still
        // expected to happen.
        assertTrue(lands("plugins-absent", List.of(), REGION_PLUGINS));
    }

    /**
     * Returns whether /wild moved the player, given a run folder, the plugins to enable and the
     * hooks to switch on. The claims reach 60 blocks each way, ten past max 50.
     */
    private boolean lands(String run, List<String> enabledPlugins, List<String> hooksOn) throws Exception {
        // The list holds key, value, key, value and is handed to the Harness as varargs. It starts
        // with the shape and radius that the claims must cover.
        List<Object> settings = new ArrayList<>(List.of("global.shape", "SQUARE", "global.min", 0, "global.max", 50));
        // Each hook adds the pair hooks.<lowercase name>, true. For example, GriefPrevention adds
        // hooks.griefprevention, true.
        hooksOn.forEach(plugin -> settings.addAll(List.of("hooks." + plugin.toLowerCase(Locale.ROOT), true)));
        try (Harness h = new Harness(dir.resolve(run), server -> {
            for (String plugin : REGION_PLUGINS) {
                // All seven plugins claim the same area in every run, enabled or not. Only the
                // enabled set and the hook switches differ between runs.
                server.claim(plugin, server.getWorld("world"), -60, -60, 60, 60);
            }
            enabledPlugins.forEach(plugin -> server.getPluginManager().setPluginEnabled(plugin, true));
        }, settings.toArray())) {
            Player steve = h.player("Steve");
            Location start = steve.getLocation();
            h.run(steve, "wild");
            // Bukkit's Location equality compares the world, the coordinates and the facing, so
            // any teleport counts as a move.
            return !start.equals(steve.getLocation());
        }
    }

    @Test
    void vaultChargesByTeleportAndDistanceAndRefundsOnce() throws Exception {
        // The same economy object is registered again for the no-vault run, so Alex's balance
        // lives in it too.
        MemoryEconomy economy = new MemoryEconomy();
        // Vault is enabled and the economy is registered as its Economy service in the setup
        // callback. The cooldown is off so every /wild goes through.
        try (Harness h = new Harness(dir, server -> {
            server.getPluginManager().setPluginEnabled("Vault", true);
            server.getServicesManager().register(Economy.class, economy);
        }, "global.cooldown.enabled", false, "hooks.vault.enabled", true,
                "hooks.vault.settings.pay-by-teleport.enabled", true, "hooks.vault.settings.pay-by-teleport.price", 50)) {
            Player steve = h.player("Steve");
            economy.setBalance(steve, 120);
            h.run(steve, "wild");
            h.run(steve, "wild");
            // Two teleports at 50 each take 120 down to 20.
            assertEquals(20, economy.getBalance(steve));
            Location poor = steve.getLocation();
            // 20 is below the price of 50, so this /wild is refused and the player is expected to
            // stay where they were.
            h.run(steve, "wild");
            assertEquals("message: [WildRTP] You cannot pay for this teleport.", lastMessage(steve));
            assertEquals(poor, steve.getLocation());

            // Billing switches from a flat price to a per-block price, with world-change set as
            // the fee when the teleport changes world.
            h.set("hooks.vault.settings.pay-by-teleport.enabled", false);
            h.set("hooks.vault.settings.pay-by-distance.enabled", true);
            h.set("hooks.vault.settings.pay-by-distance.price-per-block", 0.01);
            h.set("hooks.vault.settings.pay-by-distance.world-change", 7);
            economy.setBalance(steve, 1000);
            Location from = steve.getLocation();
            h.run(steve, "wild");
            Location to = steve.getLocation();
            // Only the x and z difference counts. The expected fee is 0.01 per block of horizontal
            // distance from where the player stood.
            double distance = Math.hypot(from.getX() - to.getX(), from.getZ() - to.getZ());
            // A 1e-9 tolerance absorbs floating-point error in 0.01 times a non-whole distance.
            assertEquals(1000 - 0.01 * distance, economy.getBalance(steve), 1e-9);
            economy.setBalance(steve, 1000);
            // Sending the teleport to the nether is expected to charge the world-change fee of 7
            // in place of the per-block price, so 1000 becomes 993.
            h.set("global.tp-in-other-world", "world_nether");
            h.run(steve, "wild");
            assertEquals(993, economy.getBalance(steve), 1e-9);

            // The fee is taken before the search; a failed search and a player who leaves get it
            // back, and only once.
            h.set("hooks.vault.settings.pay-by-distance.enabled", false);
            h.set("hooks.vault.settings.pay-by-teleport.enabled", true);
            // No column reaches y 1000, so the search fails. The 50 taken up front must come back,
            // leaving 993.
            h.set("global.y-min", 1000);
            h.run(steve, "wild");
            assertEquals(993, economy.getBalance(steve), 1e-9);
            h.set("global.y-min", "null");
            // The dispatch and the quit are issued in one runAndWait block. The player is gone
            // before the result arrives, the 50 is taken and returned once, and the balance must
            // be 993 rather than 943 or 1043.
            h.server.runAndWait(() -> {
                h.server.dispatch(steve, "wild");
                steve.quit();
            });
            h.server.settle(Harness.QUIET_MILLIS);
            assertEquals(993, economy.getBalance(steve), 1e-9);
        }

        // Vault is not enabled here; only the Economy service is registered. The plugin is
        // expected to warn at start.
        try (Harness h = new Harness(dir.resolve("no-vault"), server -> server.getServicesManager().register(Economy.class, economy),
                "hooks.vault.enabled", true, "hooks.vault.settings.pay-by-teleport.enabled", true)) {
            assertTrue(h.server.getOutput().contains("[WARNING] [WildRTP] Vault billing is enabled, but Vault is not installed."));
            Player alex = h.player("Alex");
            economy.setBalance(alex, 0);
            Location start = alex.getLocation();
            h.run(alex, "wild");
            // Alex has 0 and billing is on in the config, yet the teleport still happens because
            // there is no Vault to bill through.
            assertFalse(start.equals(alex.getLocation()));
        }
    }

    @Test
    void placeholdersShowTheCooldownAndTheMoveTimer() throws Exception {
        // PlaceholderAPI is enabled for the wildrtp placeholders, and a 1 second move timer delays
        // the teleport.
        try (Harness h = new Harness(dir, server -> server.getPluginManager().setPluginEnabled("PlaceholderAPI", true),
                "global.movetimer.enabled", true, "global.movetimer.time", 1)) {
            Player steve = h.player("Steve");
            // %wildrtp_other% is not one of the plugin's placeholders and is expected back
            // unchanged.
            String placeholders = "%wildrtp_cooldown% %wildrtp_movetimer% %wildrtp_other%";
            assertEquals("0 false %wildrtp_other%", PlaceholderAPI.setPlaceholders(steve, placeholders));
            h.run(steve, "wild");
            // Right after /wild the timer is counting, so movetimer reads true while no cooldown
            // has started yet.
            assertEquals("0 true %wildrtp_other%", PlaceholderAPI.setPlaceholders(steve, placeholders));
            h.server.settle(1500);
            // After 1.5 s the timer has fired and the teleport has started a cooldown. The check
            // accepts 59 or 60 seconds left and movetimer back to false.
            assertTrue(PlaceholderAPI.setPlaceholders(steve, placeholders).matches("(59|60) false %wildrtp_other%"));
        }
    }
}
