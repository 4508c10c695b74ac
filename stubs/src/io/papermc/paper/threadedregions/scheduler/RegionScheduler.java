// Stand-in for Paper's region scheduler: every region is owned by the one server thread.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class RegionScheduler {
    public void execute(Plugin plugin, Location location, Runnable run) {
        StandinServer.get().execute(run);
    }
}
