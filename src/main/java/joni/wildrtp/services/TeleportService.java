/*
 * Runs random teleports for players. Each request passes a spam check and a cooldown check, then
 * pays a fixed fee, then waits out an optional delay or move timer. After that it asks for a safe
 * location asynchronously, pays a distance fee, teleports, and finally applies the cooldown, the
 * feedback messages and the end commands. Each request lives as an RtpAttempt in activeAttempts
 * until it is released. Failures and cancellations before the teleport completes refund through
 * refundAndRelease, and RtpPayments makes sure that refund is paid at most once. When spam
 * prevention is on, searchingPlayers blocks a second request from a player while one is still
 * running.
 */
package joni.wildrtp.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import joni.wildrtp.WildRTP;
import joni.wildrtp.api.TpOptions;
import joni.wildrtp.cache.LocationCacheService;
import joni.wildrtp.performance.PerformanceMetrics;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.TeleportUtils;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.hooks.VaultHook;
import joni.wildrtp.utils.location.GetSafeRTP;
import joni.wildrtp.utils.location.RtpProfile;
import joni.wildrtp.utils.location.SafeLocation;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All in-flight state lives on this instance, so the same instance must receive shutdown for
 * pending attempts to be refunded.
 */
public class TeleportService {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final CooldownManager cooldownManager;
    private final FeedbackService feedbackService;
    private final MoveTimerManager moveTimerManager;
    private final VaultHook vaultHook;
    private final LocationCacheService locationCacheService;
    private final PerformanceMetrics performanceMetrics;

    /**
     * Records compare by their components, but each attempt gets a new RtpPayments, which uses
     * identity equality. So two attempts for the same player and request are still separate
     * entries in activeAttempts.
     */
    private record RtpAttempt(Player player, SafeLocationRequest request, TpOptions tpOptions, RtpPayments rtpPayments) {}

    /**
     * fixedPayment is set when the attempt is created. distancePayment is written later, on the
     * player's scheduler, only once a location is known. refunded flips once, when the refund is
     * first claimed.
     */
    private static class RtpPayments {
        private final VaultHook.ChargeResult fixedPayment;
        private VaultHook.ChargeResult distancePayment;
        private boolean refunded;

        public RtpPayments(VaultHook.ChargeResult fixedPayment) {
            this.fixedPayment = fixedPayment;
        }

        /**
         * The first call returns the successful charges and marks the refund taken; every later
         * call returns an empty list. This stops shutdown and a failure callback from both
         * refunding the same attempt. For example, if the fixed fee succeeded and the distance
         * charge failed, only the fixed charge is returned.
         */
        private synchronized List<VaultHook.ChargeResult> claimRefund() {
            if (refunded) {
                return Collections.emptyList();
            }
            refunded = true;

            List<VaultHook.ChargeResult> payments = new ArrayList<>(2);
            if (fixedPayment != null && fixedPayment.successful()) {
                payments.add(fixedPayment);
            }
            if (distancePayment != null && distancePayment.successful()) {
                payments.add(distancePayment);
            }
            return payments;
        }
    }

    /**
     * Only teleportCustom delays run here. Delayed tasks run on this single thread, not the server
     * thread, until they hand work to the move timer or the location search.
     */
    private final ScheduledExecutorService customDelayScheduler =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Entries are added only while prevent-spam is enabled, so with it off this set stays empty
     * and never blocks anyone.
     */
    private final Set<UUID> searchingPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds every attempt whose fixed fee was taken and which has not been released yet, so
     * shutdown can refund it.
     */
    private final Set<RtpAttempt> activeAttempts = ConcurrentHashMap.newKeySet();

    private final Lang lang;

    public TeleportService(JavaPlugin plugin, ConfigManager configManager, CooldownManager cooldownManager,
            FeedbackService feedbackService, MoveTimerManager moveTimerManager, VaultHook vaultHook,
            LocationCacheService locationCacheService, PerformanceMetrics performanceMetrics) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.cooldownManager = cooldownManager;
        this.feedbackService = feedbackService;
        this.moveTimerManager = moveTimerManager;
        this.vaultHook = vaultHook;
        this.locationCacheService = locationCacheService;
        this.performanceMetrics = performanceMetrics;
        this.lang = configManager.getLang();
    }

    /**
     * The spam and cooldown checks run before any money is taken, so a rejected request is never
     * charged. A move-timer cancellation refunds the fee and clears the searching flag.
     */
    public void teleportStandard(Player p, SafeLocationRequest request, TpOptions tpOptions) {
        // 1. SPAM KONTROLÜ
        if (isAlreadySearching(p, true)) return;

        // 2. COOLDOWN KONTROLÜ
        if (isOnCooldown(p, request, tpOptions)) return;

        // Null means the fixed charge failed; the payment message has already been sent by
        // beginAttempt.
        RtpAttempt attempt = beginAttempt(p, request, tpOptions);
        if (attempt == null) {
            return;
        }

        // 4. BAŞLANGIÇ İŞLEMLERİ
        Runnable startRtp = () -> executeRtp(attempt,
                GetSafeRTP.getSafeRtpLocationFromConfigAsync(request, plugin, locationCacheService));
        Runnable onCancel = () -> {
            refundAndRelease(attempt);
            stopSearching(p);
        };

        // 5. HAREKET ZAMANLAYICI (Move Timer)
        runWithOptionalMoveTimer(p, request, tpOptions, startRtp, onCancel);
    }

    /**
     * Options come from the request's config settings rather than from the caller.
     */
    public void teleportStandard(Player p, SafeLocationRequest request) {
        teleportStandard(p, request, configTpOptions(request));
    }

    /**
     * Feedback is always on here. The cooldown, move timer, spawnpoint and all three charge
     * amounts come from the request's settings.
     */
    private TpOptions configTpOptions(SafeLocationRequest request) {
        VaultHook.PaymentSettings payments = request.getVaultPaymentSettings();

        return new TpOptions.Builder()
                .useFeedback(true)
                .useCooldown(request.isCooldown())
                .useMovetimer(request.isMovetimer())
                .setSpawnpoint(request.isSet_spawnpoint())
                .chargeTeleport(payments.fixed_amount())
                .chargeDistance(payments.distance_amount())
                .chargeWorldChange(payments.distance_world_change())
                .build();
    }

    /**
     * Builds a request for the given world from the current config document and delegates to the
     * config-driven overload.
     */
    public void teleportStandard(Player p, World world) {
        SafeLocationRequest request = new SafeLocationRequest(
                p, world, configManager.getConfigDocument(), plugin.getLogger()
        );
        teleportStandard(p, request); // Yukarıdaki 2 parametreli metodu çağırır
    }

    /**
     * Unlike teleportStandard, the spam message is sent only when the options enable feedback, and
     * the location comes from the given profile.
     */
    public void teleportCustom(Player p, SafeLocationRequest request, RtpProfile profile, TpOptions tpOptions, int delaySec) {
        // Spam korumasına takılırsa veya aktif bekleme varsa durdur
        if (isAlreadySearching(p, tpOptions.useFeedback)) return;
        if (isOnCooldown(p, request, tpOptions)) return;

        RtpAttempt attempt = beginAttempt(p, request, tpOptions);
        if (attempt == null) {
            return;
        }

        Runnable startRtp = () -> executeRtp(attempt,
                GetSafeRTP.getSafeRtpLocationAsync(profile, plugin, locationCacheService));
        Runnable onCancel = () -> {
            refundAndRelease(attempt);
            stopSearching(p);
        };
        // The move timer, if any, starts only after the delay, so the player must stand still
        // after the wait rather than during it.
        Runnable task = () -> runWithOptionalMoveTimer(p, request, tpOptions, startRtp, onCancel);

        // A positive delay marks the player as searching right away, so repeat requests are
        // blocked while waiting. Zero or a negative delay runs the task at once on the caller's
        // thread.
        if (delaySec > 0) {
            startSearching(p);
            customDelayScheduler.schedule(task, delaySec, TimeUnit.SECONDS);
        } else {
            task.run();
        }
    }

    /**
     * shutdownNow drops delayed tasks that have not started. Their attempts are still in
     * activeAttempts, so the loop below refunds their fixed fees, and claimRefund keeps any
     * concurrent failure path from refunding them twice.
     */
    public void shutdown() {
        customDelayScheduler.shutdownNow();
        for (RtpAttempt attempt : activeAttempts) {
            refundAndRelease(attempt);
        }
        activeAttempts.clear();
    }

    /**
     * Returns the live set, so callers see and can change the current searching state.
     */
    public Set<UUID> getSearchingPlayers() {
        return searchingPlayers;
    }

    // --- YARDIMCI METOTLAR (Spam, Cooldown, Move Timer, Başlatma) ---

    private boolean isAlreadySearching(Player p, boolean sendFeedback) {
        if (configManager.isPreventSpam() && searchingPlayers.contains(p.getUniqueId())) {
            if (sendFeedback) p.sendMessage(lang.get("chat.searching-already"));
            return true;
        }
        return false;
    }

    private boolean isOnCooldown(Player p, SafeLocationRequest request, TpOptions tpOptions) {
        // Skipped entirely when the options disable cooldowns or the player has the bypass
        // permission.
        if (tpOptions.useCooldown && !p.hasPermission("wildrtp.cooldown.bypass")) {
            long remainingSec = cooldownManager.getRemainingSeconds(p, request.getCooldownTime());
            if (remainingSec > 0) {
                p.sendMessage(lang.get("chat.cooldown").replace("%time%", String.valueOf(remainingSec)));
                return true;
            }
        }
        return false;
    }

    private void runWithOptionalMoveTimer(Player p, SafeLocationRequest request,
            TpOptions tpOptions, Runnable startRtp, Runnable onCancel) {
        // The bypass permission skips the timer even when the options request it.
        if (tpOptions.useMovetimer && !p.hasPermission("wildrtp.movetimer.bypass")) {
            moveTimerManager.startTimer(p, request, startRtp, onCancel);
        } else {
            startRtp.run();
        }
    }

    /**
     * A charge amount of zero or less takes no money and leaves fixedPayment null, so claimRefund
     * has nothing to return for it.
     */
    private RtpAttempt beginAttempt(Player p, SafeLocationRequest request, TpOptions tpOptions) {
        VaultHook.ChargeResult fixedPayment = null;
        if (tpOptions.chargeTeleport > 0) {
            fixedPayment = vaultHook.charge(p, tpOptions.chargeTeleport);
            if (!fixedPayment.successful()) {
                sendPaymentFailure(p, tpOptions, fixedPayment.failureReason());
                return null;
            }
        }

        RtpAttempt attempt = new RtpAttempt(
                p,
                request,
                tpOptions,
                new RtpPayments(fixedPayment)
        );
        activeAttempts.add(attempt);
        return attempt;
    }

    /**
     * startSearching is repeated here because the move-timer path reaches this point without
     * having marked the player. Adding to a set twice is harmless. The start feedback and start
     * commands go out before the location search finishes.
     */
    private void executeRtp(RtpAttempt attempt, CompletableFuture<SafeLocation> future) {
        Player p = attempt.player();
        startSearching(p);

        if (attempt.tpOptions().useFeedback) {
            feedbackService.sendStartFeedback(attempt.request(), p);
        }
        dispatchCommands(attempt.request().getCustom_command_start(), p, null);

        // When neither debug nor metrics is on, startTime stays 0. recordPerformanceOutcome and
        // logRtpDuration treat 0 as "not measured" and skip their work.
        boolean measureDuration = Debug.isEnabled() || performanceMetrics.isEnabled();
        long startTime = measureDuration ? System.nanoTime() : 0;
        String performanceProfile = "world: " + attempt.request().getTargetWorld().getName();
        // The attempt is counted under a per-world key; each path below then records exactly one
        // outcome for it.
        performanceMetrics.recordAttempt(performanceProfile);

        // exceptionally catches a failed location search and also an exception thrown by
        // handleSafeLocationFound itself. That method only schedules work, so errors inside the
        // scheduled task do not reach here.
        future.thenAccept(safe -> handleSafeLocationFound(attempt, safe, startTime, performanceProfile))
                .exceptionally(ex -> {
                    recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.FAILURE, startTime);
                    refundAndRelease(attempt);
                    if (attempt.tpOptions().useFeedback) {
                        p.sendMessage(lang.get("error"));
                    }
                    Debug.log(Level.WARNING, "Error during RTP execution for player " + p.getName() + ": " + ex.getMessage());
                    stopSearching(p);
                    return null;
                });
    }

    private void handleSafeLocationFound(RtpAttempt attempt, SafeLocation safe,
            long startTime, String performanceProfile) {
        Player p = attempt.player();
        TpOptions tpOptions = attempt.tpOptions();

        // The player-bound task does the rest of the work. The second callback is treated as a
        // cancellation: it refunds the attempt and clears the searching flag.
        WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
            // A null location means the search found nothing, which counts as a failure and
            // refunds the fixed fee.
            if (safe == null) {
                recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.FAILURE, startTime);
                refundAndRelease(attempt);
                if (tpOptions.useFeedback) p.sendMessage(lang.get("error"));
                stopSearching(p);
                return;
            }

            // The player left while the search ran, so the attempt counts as cancelled and is
            // refunded.
            if (!p.isOnline()) {
                recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.CANCELLED, startTime);
                refundAndRelease(attempt);
                stopSearching(p);
                return;
            }

            // The charge uses where the player stands now, not where they stood when they asked.
            // Changing worlds costs a flat fee instead of a per-block rate.
            if (tpOptions.chargeDistance > 0 || tpOptions.chargeWorldChange > 0) {
                double distanceCharge = distanceCharge(p.getLocation(), safe.location(), tpOptions);
                if (distanceCharge > 0) {
                    // Stored on the payments before the success check, so a later refundAndRelease
                    // also returns this charge if the attempt fails.
                    attempt.rtpPayments.distancePayment = vaultHook.charge(p, distanceCharge);
                    if (!attempt.rtpPayments.distancePayment.successful()) {
                        recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.FAILURE, startTime);
                        sendPaymentFailure(p, tpOptions, attempt.rtpPayments.distancePayment.failureReason());
                        refundAndRelease(attempt);
                        stopSearching(p);
                        return;
                    }
                }
            }

            if (configManager.isForceCloseInventories()) {
                p.closeInventory();
            }

            // The finally block releases the attempt and clears the searching flag whatever
            // finishTeleport does, including when it throws.
            TeleportUtils.teleportAndSetSpawn(p, safe, tpOptions.setSpawnpoint)
                    .whenComplete((success, ex) -> {
                        try {
                            finishTeleport(attempt, safe, success, ex, startTime, performanceProfile);
                        } finally {
                            release(attempt);
                            stopSearching(p);
                        }
                    });

        }, () -> {
            recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.CANCELLED, startTime);
            refundAndRelease(attempt);
            stopSearching(p);
        });
    }

    private void finishTeleport(RtpAttempt attempt, SafeLocation safe,
            Boolean success, Throwable ex,
            long startTime, String performanceProfile) {
        Player p = attempt.player();
        TpOptions tpOptions = attempt.tpOptions();

        // The teleport call failed with an exception, so both charges are refunded. The error
        // message is sent only to a player who is still online.
        if (ex != null) {
            recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.FAILURE, startTime);
            refundAndRelease(attempt);

            if (tpOptions.useFeedback && p.isOnline()) {
                p.sendMessage(lang.get("error"));
            }
            Debug.log(Level.WARNING,
                    "Error during RTP execution for player " + p.getName()
                            + ": " + ex.getMessage());
            return;
        }

        // The teleport reported that it did not succeed, which is treated like an error: both
        // charges are refunded.
        if (!success) {
            recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.FAILURE, startTime);
            refundAndRelease(attempt);
            if (tpOptions.useFeedback && p.isOnline()) {
                p.sendMessage(lang.get("error"));
            }
            return;
        }

        // The teleport went through but the player is offline now. Nothing is refunded, and no
        // cooldown, feedback or end commands follow.
        if (!p.isOnline()) {
            recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.CANCELLED, startTime);
            return;
        }

        // The cooldown starts only after a successful teleport, so failed attempts never put the
        // player on cooldown.
        if (tpOptions.useCooldown && !p.hasPermission("wildrtp.cooldown.bypass")) {
            cooldownManager.setCooldown(p);
        }

        if (tpOptions.useFeedback) {
            feedbackService.sendEndFeedback(attempt.request(), p, safe);
        }

        // Passing the found location makes the coordinate placeholders use the destination.
        dispatchCommands(attempt.request().getCustom_command_end(), p, safe);
        logRtpDuration(p, startTime);
        recordPerformanceOutcome(performanceProfile, PerformanceMetrics.Outcome.SUCCESS, startTime);
    }

    private void startSearching(Player p) {
        if (configManager.isPreventSpam()) searchingPlayers.add(p.getUniqueId());
    }

    private void stopSearching(Player p) {
        if (configManager.isPreventSpam()) searchingPlayers.remove(p.getUniqueId());
    }

    /**
     * With feedback off, a failed payment stays silent; the caller still aborts the attempt.
     */
    private void sendPaymentFailure(Player player, TpOptions tpOptions, VaultHook.FailureReason reason) {
        if (!tpOptions.useFeedback) {
            return;
        }

        String message = reason == VaultHook.FailureReason.INSUFFICIENT_FUNDS
                ? lang.get("payment.insufficient")
                : lang.get("payment.failed");
        player.sendMessage(message);
    }

    /**
     * Each command gets its own global-scheduler task. A command is skipped if the player has gone
     * offline by the time it runs.
     */
    private void dispatchCommands(List<String> cmds, Player p, SafeLocation safe) {
        if (cmds == null || cmds.isEmpty()) return;
        for (String cmd : cmds) {
            WildRTP.getInstance().getScheduler().runGlobal(() -> {
                if (!p.isOnline()) return;
                String finalCmd = cmd.replace("%player%", p.getName());

                // Eğer hedef konum üretilebildiyse (safe != null) onun koordinatlarını al
                // Eğer üretilemediyse, şimdiki bulunduğu yeri al
                Location loc = (safe != null) ? safe.location() : p.getLocation();

                // Placeholders take block coordinates: the destination when one is given,
                // otherwise the player's current position at run time.
                finalCmd = finalCmd.replace("%x%", String.valueOf(loc.getBlockX()))
                .replace("%y%", String.valueOf(loc.getBlockY()))
                .replace("%z%", String.valueOf(loc.getBlockZ()));
                // Commands run as the console, so they are not limited by the player's
                // permissions.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd);
            });
        }
    }

    private void logRtpDuration(Player p, long startTime) {
        if (startTime > 0 && Debug.isEnabled()) {
            // The duration is rounded to two decimals. For example, 1,234,567,890 ns divided by
            // 1e7 is 123.456…, which rounds to 123 and then becomes 1.23 s.
            double durationSeconds = Math.round((System.nanoTime() - startTime) / 1e7) / 100.0;
            String msg = "RTP for " + p.getName() + " took " + durationSeconds + " s.";
            Debug.log(msg);
            Debug.logToSender(p, msg);
        }
    }

    private void recordPerformanceOutcome(String profile,
            PerformanceMetrics.Outcome outcome,
            long startTime) {
        // A startTime of 0 means timing was disabled, so no outcome is recorded.
        if (startTime != 0) {
            performanceMetrics.recordOutcome(profile, outcome, startTime);
        }
    }

    private void refundAndRelease(RtpAttempt attempt) {
        // Refunds exactly the amounts that were charged. The list is empty if this attempt was
        // already refunded.
        for (VaultHook.ChargeResult payment : attempt.rtpPayments().claimRefund()) {
            vaultHook.refund(attempt.player(), payment.chargedAmount());
        }
        release(attempt);
    }

    private void release(RtpAttempt attempt) {
        // Removing the attempt here keeps shutdown from refunding an attempt that has already
        // finished.
        activeAttempts.remove(attempt);
    }

    private double distanceCharge(Location from, Location to, TpOptions tpOptions) {
        // Worlds are compared by reference. Any world change costs the flat chargeWorldChange fee,
        // and distance is ignored.
        if (from.getWorld() != to.getWorld()) {
            return tpOptions.chargeWorldChange;
        }

        double dx = from.getX() - to.getX();
        double dz = from.getZ() - to.getZ();
        // Only horizontal distance counts and Y is ignored. For example, at a rate of 0.01 with dx
        // 300 and dz 400, the distance is 500 blocks and the charge is 5.0.
        return tpOptions.chargeDistance * Math.sqrt(dx * dx + dz * dz);
    }
}
