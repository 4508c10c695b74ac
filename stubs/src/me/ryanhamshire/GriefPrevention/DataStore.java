// Stand-in for GriefPrevention's DataStore: claims are the areas the host part claims for
// "GriefPrevention".
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Location;
import standin.StandinServer;

public class DataStore {
    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
        return StandinServer.get().claimAt("GriefPrevention", location) == null ? null : new Claim();
    }
}
