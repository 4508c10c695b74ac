// Stand-in for GriefDefender's Core: claims are the areas the host part claims for "GriefDefender",
// and any other place is the wilderness claim.
package com.griefdefender.api;

import com.griefdefender.api.claim.Claim;
import org.bukkit.Location;
import standin.StandinServer;

public class Core {
    public Claim getClaimAt(Location location) {
        boolean claimed = StandinServer.get().claimAt("GriefDefender", location) != null;
        return () -> !claimed;
    }
}
