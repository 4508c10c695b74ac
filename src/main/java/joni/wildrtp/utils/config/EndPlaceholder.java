package joni.wildrtp.utils.config;

import joni.wildrtp.utils.location.SafeLocation;

import org.bukkit.Location;

/**
 * Fills %x%, %y% and %z% with the block the player arrived at.
 */
public class EndPlaceholder {
    private final Location location;

    public EndPlaceholder(SafeLocation safeLocation) {
        this.location = safeLocation.location();
    }

    public String handle(String text) {
        return text.replace("%x%", String.valueOf(location.getBlockX()))
                .replace("%y%", String.valueOf(location.getBlockY()))
                .replace("%z%", String.valueOf(location.getBlockZ()));
    }
}
