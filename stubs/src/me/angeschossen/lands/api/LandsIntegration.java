// Stand-in for Lands' integration: areas are the ones the host part claims for "Lands".
package me.angeschossen.lands.api;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class LandsIntegration {

    public static LandsIntegration of(Plugin plugin) {
        return new LandsIntegration();
    }

    public StandinServer.Claim getArea(Location location) {
        return StandinServer.get().claimAt("Lands", location);
    }
}
