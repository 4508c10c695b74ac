// Stand-in for ProtectionStones' PSRegion: regions are the areas the host part claims for
// "ProtectionStones".
package dev.espi.protectionstones;

import org.bukkit.Location;
import standin.StandinServer;

public class PSRegion {

    public static PSRegion fromLocation(Location location) {
        return StandinServer.get().claimAt("ProtectionStones", location) == null ? null : new PSRegion();
    }
}
