/*
 * Optional ProtectionStones check that allows a location only when no protection region covers it;
 * with the plugin absent or hooks.protectionstones false, every location passes.
 */
package joni.wildrtp.utils.hooks;

import dev.espi.protectionstones.PSRegion;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ProtectionStonesHook {

    private final boolean enabled;

    public ProtectionStonesHook(Logger logger, ConfigManager configManager) {
        if (Bukkit.getPluginManager().isPluginEnabled("ProtectionStones")
                && configManager.getConfigDocument().getBoolean("hooks.protectionstones")) {
            logger.info("ProtectionStones hook enabled.");
            enabled = true;
            return;
        }
        enabled = false;
    }

    public boolean isLocationAllowed(Location location) {
        if (!enabled) return true;

        // A null location or world passes as allowed instead of reaching the region lookup.
        if (location == null || location.getWorld() == null) return true;

        PSRegion region = PSRegion.fromLocation(location);
        return region == null;
    }
}
