package joni.wildrtp.utils;

import java.util.logging.Level;

import joni.wildrtp.WildRTP;

import org.bukkit.command.CommandSender;

/**
 * Debug output behind the config's "debug" switch. The switch is read on every call, so a reload
 * turns it on or off at once, and nothing is printed before the plugin has loaded its config.
 */
public final class Debug {

    private Debug() {
    }

    public static boolean isEnabled() {
        WildRTP plugin = WildRTP.getInstance();
        return plugin != null && plugin.getConfigManager() != null
                && plugin.getConfigManager().getConfigDocument().getBoolean("debug");
    }

    public static void log(String message) {
        log(Level.INFO, message);
    }

    public static void log(Level level, String message) {
        if (isEnabled()) {
            WildRTP.getInstance().getLogger().log(level, "[Debug] " + message);
        }
    }

    public static void logToSender(CommandSender sender, String message) {
        if (isEnabled()) {
            sender.sendMessage(message);
        }
    }
}
