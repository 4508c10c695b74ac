package joni.wildrtp.api;

import java.util.Objects;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.hooks.VaultHook;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * External API for starting RTP teleports in third-party Bukkit plugins.
 */
public final class WildRTPApi {

    /**
     * Starts an RTP teleport in the player's current world using the standard
     * config checks.
     */
    public static void rtp(Player player) {
        WildRTP plugin = requirePlugin();
        // The target is the world the player is in at the moment of this call.
        plugin.getTeleportService().teleportStandard(player, request(plugin, player, player.getWorld()));
    }

    /**
     * Starts an RTP teleport to the given world using the standard config checks.
     */
    public static void rtp(Player player, World world) {
        WildRTP plugin = requirePlugin();
        plugin.getTeleportService().teleportStandard(player, request(plugin, player, world));
    }

    /**
     * Starts an RTP teleport to a specific world with full manual control.
     * Use the Builder to pick your checks.
     */
    public static void rtp(Player player, World world, TpOptions options) {
        WildRTP plugin = requirePlugin();
        // Arguments are evaluated left to right, so a null player or world is reported before a
        // null options.
        plugin.getTeleportService().teleportStandard(
                player,
                request(plugin, player, world),
                Objects.requireNonNull(options, "options")
        );
    }

     /**
     * Retrieve the set of plugin-configured options as a `TpOptions` builder.
     *
     * This method snapshots the RTP configuration for the specified player and world
     * and returns a `TpOptions.Builder` initialized with those settings:
     *  - fixed/distance/world-change teleport charges
     *  - enable/disable  cooldown timer
     *  - enable/disable  the movement teleport timer
     *  - set as spawnpoint
     *
     * The returned builder can be adjusted and built to pass into `WildRTPApi.rtp(...)`.
     *
     * @param player the player to use for per-player config resolution
     * @param world  the target world for the RTP request
     * @return a `TpOptions.Builder` pre-populated from the plugin's current config
     * @throws IllegalStateException if the WildRTP plugin is not enabled
     */

    public static TpOptions.Builder configOptions(Player player, World world) {
        WildRTP plugin = requirePlugin();
        SafeLocationRequest request = request(plugin, player, world);
        VaultHook.PaymentSettings payments = request.getVaultPaymentSettings();
        // Feedback is always on here because the config supplies no value for it. Callers can
        // still override any field before build().
        return new TpOptions.Builder()
                .useFeedback(true)
                .useCooldown(request.isCooldown())
                .useMovetimer(request.isMovetimer())
                .setSpawnpoint(request.isSet_spawnpoint())
                .chargeTeleport(payments.fixed_amount())
                .chargeDistance(payments.distance_amount())
                .chargeWorldChange(payments.distance_world_change());
    }

    /**
     * Both null checks throw NullPointerException naming the parameter. The config document is
     * read now, so a Builder returned earlier keeps the old values after a config change.
     */
    private static SafeLocationRequest request(WildRTP plugin, Player player, World world) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(world, "world");
        return new SafeLocationRequest(player, world, plugin.getConfigManager().getConfigDocument(), plugin.getLogger());
    }

    private static WildRTP requirePlugin() {
        WildRTP plugin = WildRTP.getInstance();
        // A disabled plugin throws here, before any service is touched.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("WildRTP is not enabled.");
        }
        return plugin;
    }
}
