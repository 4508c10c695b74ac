package joni.wildrtp.services;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Remembers when each player last landed. The cooldown's length is asked for on each check, so a
 * world or a reload with another length applies to the time already gone by.
 */
public class CooldownManager {
    private final Map<UUID, Long> lastTeleports = new ConcurrentHashMap<>();

    public long getRemainingSeconds(Player player, int cooldownSeconds) {
        Long last = lastTeleports.get(player.getUniqueId());
        if (last == null) return 0;
        long remainingMillis = last + cooldownSeconds * 1000L - System.currentTimeMillis();
        // Rounded up, so the last part of a second still reads 1 and never 0.
        return remainingMillis <= 0 ? 0 : (remainingMillis + 999) / 1000;
    }

    public void setCooldown(Player player) {
        lastTeleports.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
