// Stand-in for Paper's global region scheduler: tasks run on the one server thread.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class GlobalRegionScheduler {
    public void execute(Plugin plugin, Runnable run) {
        StandinServer.get().execute(run);
    }
}
