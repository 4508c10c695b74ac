/*
 * Optional GriefDefender check that rejects a location inside a real claim; when the plugin is
 * absent or hooks.griefdefender is false, every location is allowed.
 */
package joni.wildrtp.utils.hooks;

import com.griefdefender.api.GriefDefender;
import com.griefdefender.api.claim.Claim;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class GriefDefenderHook {

    private final boolean enabled;

    public GriefDefenderHook(Logger logger, ConfigManager configManager) {
        // The plugin check runs first, so the config flag is read only when GriefDefender is
        // loaded.
        if (Bukkit.getPluginManager().isPluginEnabled("GriefDefender")
                && configManager.getConfigDocument().getBoolean("hooks.griefdefender")) {
            logger.info("GriefDefender hook enabled.");
            enabled = true;
            return;
        }
        enabled = false;
    }

    public boolean isLocationAllowed(Location location) {
        if (!enabled) return true;

        Claim claim = GriefDefender.getCore().getClaimAt(location);
        // Unclaimed ground comes back as the wilderness claim or as null, and both count as
        // allowed.
        return claim == null || claim.isWilderness();
    }
}
