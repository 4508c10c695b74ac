/*
 * Optional Residence check that rejects any location inside a residence, and passes every location
 * when the plugin is absent or hooks.residence is false.
 */
package joni.wildrtp.utils.hooks;

import com.bekvon.bukkit.residence.Residence;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ResidenceHook {

    private final boolean enabled;

    public ResidenceHook(Logger logger, ConfigManager configManager) {
        if (Bukkit.getPluginManager().isPluginEnabled("Residence")
                && configManager.getConfigDocument().getBoolean("hooks.residence")) {
            logger.info("Residence hook enabled.");
            enabled = true;
            return;
        }
        enabled = false;
    }

    public boolean isLocationAllowed(Location location) {
        if (!enabled) return true;

        // getByLoc returning null means no residence covers the location.
        return Residence.getInstance().getResidenceManager().getByLoc(location) == null;
    }
}
