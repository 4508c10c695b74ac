// Stand-in for WorldGuard's ApplicableRegionSet.
package com.sk89q.worldguard.protection;

import java.util.Set;

/**
 * Holds exactly the regions it was built with.
 */
public class ApplicableRegionSet {
    private final Set<?> regions;

    public ApplicableRegionSet(Set<?> regions) {
        this.regions = regions;
    }

    public Set<?> getRegions() {
        return regions;
    }
}
