/*
 * Optional GriefPrevention check that allows a location only when no claim covers it, and allows
 * every location when the plugin is absent or hooks.griefprevention is false.
 */
package joni.wildrtp.utils.hooks;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class GriefPreventionHook {

    private final boolean enabled;

    public GriefPreventionHook(Logger logger, ConfigManager configManager) {
        if (Bukkit.getPluginManager().isPluginEnabled("GriefPrevention")
                && configManager.getConfigDocument().getBoolean("hooks.griefprevention")) {
            logger.info("GriefPrevention hook enabled.");
            enabled = true;
            return;
        }
        enabled = false;
    }

    public boolean isLocationAllowed(Location location) {
        if (!enabled) return true;

        // A null location or world, or a plugin instance or data store that is not available,
        // falls through to allowed instead of blocking the teleport.
        if (location == null || location.getWorld() == null) return true;
        if (GriefPrevention.instance == null) return true;
        if (GriefPrevention.instance.dataStore == null) return true;

        // true ignores claim height, so a claim counts at any Y, and null means no cached claim is
        // given as a starting hint.
        Claim claim =
                GriefPrevention.instance.dataStore.getClaimAt(
                        location,
                        true,
                        null
                );

        return claim == null;
    }
}
