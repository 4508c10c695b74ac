package joni.wildrtp.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Puts tasks on Paper's region schedulers, so the same code runs on Paper and on Folia: global
 * work on the global region, world reads on the region that owns the location, and player work on
 * the player's own scheduler.
 */
public class TaskScheduler {
    private final Plugin plugin;

    public TaskScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    public void runGlobal(Runnable task) {
        Bukkit.getGlobalRegionScheduler().execute(plugin, task);
    }

    public void runAtLocation(Location location, Runnable task) {
        Bukkit.getRegionScheduler().execute(plugin, location, task);
    }

    /** Runs on the next tick; retired runs instead when the entity is gone by then. */
    public void runAtEntity(Entity entity, Runnable task, Runnable retired) {
        runAtEntityLater(entity, task, retired, 1);
    }

    public void runAtEntityLater(Entity entity, Runnable task, Runnable retired, long delayTicks) {
        // Paper refuses a task for an entity that is already gone without calling retired, so the
        // caller is told here; its refunds and cleanup would be lost otherwise.
        if (!entity.getScheduler().execute(plugin, task, retired, delayTicks) && retired != null) {
            retired.run();
        }
    }
}
