/*
 * Gathers the land-protection hooks and the Vault hook, builds each once from the shared config,
 * and answers whether a candidate teleport location is clear of every enabled protection plugin.
 * Each hook decides for itself whether it is enabled and returns true when it is not, so
 * isLocationAllowed only rejects because of plugins that are present and switched on. Callers
 * reach the Vault hook through getVaultHook for billing.
 */
package joni.wildrtp.utils.hooks;

import java.util.logging.Logger;

import joni.wildrtp.services.CooldownManager;
import joni.wildrtp.services.MoveTimerManager;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.Placeholder;
import joni.wildrtp.utils.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class HookManager {
    private final WorldGuardHook worldGuardHook;
    private final ProtectionStonesHook protectionStonesHook;
    private final TownyHook townyHook;
    private final ResidenceHook residenceHook;
    private final GriefDefenderHook griefDefenderHook;
    private final GriefPreventionHook griefPreventionHook;
    private final LandsHook landsHook;
    private final VaultHook vaultHook;

    public HookManager(
            Logger logger,
            ConfigManager configManager,
            MoveTimerManager moveTimerManager,
            CooldownManager cooldownManager) {
        // PlaceholderAPI registration happens here as a side effect of construction, and the
        // Placeholder object is not kept in a field.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            logger.info("PlaceholderAPI hook enabled.");
            new Placeholder(configManager, moveTimerManager, cooldownManager).register();
        }
        worldGuardHook = new WorldGuardHook(logger, configManager);
        protectionStonesHook = new ProtectionStonesHook(logger, configManager);
        townyHook = new TownyHook(logger, configManager);
        residenceHook = new ResidenceHook(logger, configManager);
        griefDefenderHook = new GriefDefenderHook(logger, configManager);
        griefPreventionHook = new GriefPreventionHook(logger, configManager);
        landsHook = new LandsHook(logger, configManager);
        vaultHook = new VaultHook(logger, configManager);
    }

    /**
     * Checks stop at the first hook that rejects, so later plugins are not queried and only that
     * plugin's debug line is logged. The order is WorldGuard, ProtectionStones, Towny, Residence,
     * GriefDefender, GriefPrevention, Lands, and a location passes only if all seven return true.
     */
    public boolean isLocationAllowed(Location safeLoc) {
        if (!worldGuardHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside WorldGuard region. Retrying...");
            return false;
        } else if (!protectionStonesHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside ProtectionStones region. Retrying...");
            return false;
        } else if (!townyHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside Towny region. Retrying...");
            return false;
        } else if (!residenceHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside Residence region. Retrying...");
            return false;
        } else if (!griefDefenderHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside GriefDefender claim. Retrying...");
            return false;
        } else if (!griefPreventionHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside GriefPrevention claim. Retrying...");
            return false;
        } else if (!landsHook.isLocationAllowed(safeLoc)) {
            Debug.log("Location inside Lands claim. Retrying...");
            return false;
        }

        return true;
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }
}
