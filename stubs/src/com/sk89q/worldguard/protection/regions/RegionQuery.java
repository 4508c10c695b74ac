// Stand-in for WorldGuard's RegionQuery: the regions are the areas claimed for "WorldGuard".
package com.sk89q.worldguard.protection.regions;

import java.util.Set;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import standin.StandinServer;

public class RegionQuery {
    public ApplicableRegionSet getApplicableRegions(Location location) {
        StandinServer.Claim claim = StandinServer.get().claimAt("WorldGuard", location.bukkit());
        return new ApplicableRegionSet(claim == null ? Set.of() : Set.of(claim));
    }
}
