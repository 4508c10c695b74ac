// Stand-in for Bukkit's OfflinePlayer: what the economy needs to know of a player.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
