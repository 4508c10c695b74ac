package joni.wildrtp.utils;

import java.util.concurrent.CompletableFuture;

import joni.wildrtp.utils.location.SafeLocation;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class TeleportUtils {

    private TeleportUtils() {
    }

    /**
     * Completes with whether the player was moved. The spawn point is set only after a teleport
     * that happened, so a refused one leaves the old spawn in place.
     */
    public static CompletableFuture<Boolean> teleportAndSetSpawn(Player player, SafeLocation safe, boolean setSpawn) {
        Location target = safe.location();
        return player.teleportAsync(target).thenApply(success -> {
            if (success && setSpawn) {
                player.setRespawnLocation(target, true);
            }
            return success;
        });
    }
}
