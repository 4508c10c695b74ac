/*
 * Pairs a found location with the number of tries spent on it.
 */
package joni.wildrtp.utils.location;

import org.bukkit.Location;

public record SafeLocation(Location location, int tries) {}
