/*
 * Optional Towny check that allows only wilderness, meaning ground outside any town, and passes
 * every location when Towny is absent or hooks.towny is false.
 */
package joni.wildrtp.utils.hooks;

import com.palmergames.bukkit.towny.TownyAPI;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class TownyHook {
    
    private final boolean enabled;

    public TownyHook(Logger logger, ConfigManager configManager) {
        if (Bukkit.getPluginManager().isPluginEnabled("Towny")
                && configManager.getConfigDocument().getBoolean("hooks.towny")) {
            logger.info("Towny hook enabled.");
            enabled = true;
            return;
        }
        enabled = false;
    }

    public boolean isLocationAllowed(Location location) {
        if (!enabled) return true;
        
        // Any town block yields false.
        return TownyAPI.getInstance().isWilderness(location);
    }

}
