// Stand-in for Paper's entity scheduler: a task whose player is gone by its tick runs "retired"
// instead, and a player already gone refuses the task, calling neither.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class EntityScheduler {
    private final Player player;

    public EntityScheduler(Player player) {
        this.player = player;
    }

    public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
        if (!player.isOnline()) return false;
        StandinServer.get().schedule(() -> {
            if (player.isOnline()) {
                run.run();
            } else if (retired != null) {
                retired.run();
            }
        }, delay);
        return true;
    }
}
