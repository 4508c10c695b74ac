// Stand-in for Residence's ResidenceManager.
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Location;
import standin.StandinServer;

/**
 * Looks up the Residence claim covering a location.
 */
public class ResidenceManager {
    public StandinServer.Claim getByLoc(Location location) {
        return StandinServer.get().claimAt("Residence", location);
    }
}
