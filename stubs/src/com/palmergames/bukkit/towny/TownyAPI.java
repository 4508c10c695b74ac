// Stand-in for Towny's API: town blocks are the areas the host part claims for "Towny".
package com.palmergames.bukkit.towny;

import org.bukkit.Location;
import standin.StandinServer;

public final class TownyAPI {
    private static final TownyAPI INSTANCE = new TownyAPI();

    public static TownyAPI getInstance() {
        return INSTANCE;
    }

    public boolean isWilderness(Location location) {
        return StandinServer.get().claimAt("Towny", location) == null;
    }
}
