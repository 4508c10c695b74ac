/*
 * Optional WorldGuard check that allows a location only when no region applies there, and passes
 * every location when WorldGuard is absent or hooks.worldguard is false.
 */
package joni.wildrtp.utils.hooks;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class WorldGuardHook {

    private final boolean enabled;
    private final RegionQuery query;

    public WorldGuardHook(Logger logger, ConfigManager configManager) {
        if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")
                && configManager.getConfigDocument().getBoolean("hooks.worldguard")) {
            logger.info("WorldGuard hook enabled.");
            enabled = true;
            // The region query is built once here and reused for every check instead of being
            // created on each call.
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            this.query = container.createQuery();
            return;
        }
        enabled = false;
        query = null;
    }

    public boolean isLocationAllowed(Location location) {
        if (!enabled) return true;
        if (query == null) return true;

        // The Bukkit location is converted to WorldEdit's type before the query; any applicable
        // region, whatever its flags, rejects the location.
        return query.getApplicableRegions(BukkitAdapter.adapt(location)).getRegions().isEmpty();
    }
}
