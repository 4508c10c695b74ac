package joni.wildrtp.utils;

import dev.dejvokep.boostedyaml.YamlDocument;
import joni.wildrtp.WildRTP;
import joni.wildrtp.services.CooldownManager;
import joni.wildrtp.services.MoveTimerManager;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.RtpConfigContext;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * %wildrtp_cooldown%: the seconds left of the player's cooldown in the world they stand in.
 * %wildrtp_movetimer%: whether the player's move timer is counting down.
 */
public class Placeholder extends PlaceholderExpansion {
    private final ConfigManager configManager;
    private final MoveTimerManager moveTimerManager;
    private final CooldownManager cooldownManager;

    public Placeholder(ConfigManager configManager, MoveTimerManager moveTimerManager, CooldownManager cooldownManager) {
        this.configManager = configManager;
        this.moveTimerManager = moveTimerManager;
        this.cooldownManager = cooldownManager;
    }

    @Override
    public String getIdentifier() {
        return "wildrtp";
    }

    @Override
    public String getAuthor() {
        return "joni";
    }

    @Override
    public String getVersion() {
        return WildRTP.getInstance().getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        if (player == null) return null;
        if (params.equalsIgnoreCase("cooldown")) {
            return String.valueOf(cooldownManager.getRemainingSeconds(player, cooldownTime(player)));
        }
        if (params.equalsIgnoreCase("movetimer")) {
            return String.valueOf(moveTimerManager.isTiming(player.getUniqueId()));
        }
        return null;
    }

    /**
     * The cooldown's length that /wild would use where the player stands, read along the same
     * paths. A whole request is not built here: that would move a tp-in-other-world list on.
     */
    private int cooldownTime(Player player) {
        YamlDocument config = configManager.getConfigDocument();
        for (String path : RtpConfigContext.forWorld(player.getWorld(), config).paths()) {
            if (config.contains(path + ".cooldown.time")) return config.getInt(path + ".cooldown.time");
        }
        return config.getInt("global.cooldown.time");
    }
}
