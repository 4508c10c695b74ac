// Stand-in for Bukkit's Entity: what the schedulers and the plugin read of one.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityScheduler getScheduler();

    Location getLocation();

    World getWorld();
}
