/*
 * Optional Lands check that allows a location only when Lands reports no area there, and allows
 * every location when the plugin is absent or hooks.lands is false.
 */
package joni.wildrtp.utils.hooks;

import java.util.logging.Logger;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.config.ConfigManager;

import me.angeschossen.lands.api.LandsIntegration;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class LandsHook {

    private final boolean enabled;
    private final LandsIntegration api;

    public LandsHook(Logger logger, ConfigManager configManager) {
        if (Bukkit.getPluginManager().isPluginEnabled("Lands")
                && configManager.getConfigDocument().getBoolean("hooks.lands")) {
            logger.info("Lands hook enabled.");
            enabled = true;
            // The integration is created only on the enabled path, so the Lands API is not touched
            // when the plugin is missing; otherwise api stays null.
            this.api = LandsIntegration.of(WildRTP.getInstance());
            return;
        }
        enabled = false;
        api = null;
    }

    public boolean isLocationAllowed(Location location) {
        // A null api is treated the same as a disabled hook.
        if (!enabled || api == null) return true;

        if (location == null || location.getWorld() == null) return true;

        return api.getArea(location) == null;
    }
}
