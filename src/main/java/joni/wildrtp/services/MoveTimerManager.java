/*
 * Runs a per-second countdown before a teleport and cancels it if the player goes offline or moves
 * to another block. startTimer records the player's UUID and block position on the entity thread,
 * then scheduleNextStep chains one-second delays on a private single-thread executor, each hopping
 * back to the entity thread to check the player, announce the remaining seconds, and either
 * reschedule or finish. The inCountdown set is the shared state: a UUID is added once per timer
 * and removed on each completion or cancel path in scheduleNextStep so the player can start again.
 * onComplete runs when the count reaches zero; onCancel may be null.
 */
package joni.wildrtp.services;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.entity.Player;

public class MoveTimerManager {

    private final Lang lang;
    private final FeedbackService feedbackService;

    // Agendador que sirve como reloj de la cuenta atrás (un paso por segundo)
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * A concurrent set, since isTiming reads it and the scheduled entity tasks write it;
     * membership blocks a second timer for the same player.
     */
    private final Set<UUID> inCountdown = ConcurrentHashMap.newKeySet();

    public MoveTimerManager(ConfigManager configManager, FeedbackService feedbackService) {
        this.feedbackService = feedbackService;
        this.lang = configManager.getLang();
    }

    public boolean isTiming(UUID uuid) {
        return inCountdown.contains(uuid);
    }

    public void startTimer(Player p, SafeLocationRequest request, Runnable onComplete, Runnable onCancel) {
        WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
            // A second request while one runs is refused with a message and onCancel, and the
            // running timer is left untouched.
            if (inCountdown.contains(p.getUniqueId())) {
                p.sendMessage(lang.get("chat.movetimer.already"));
                if (onCancel != null) onCancel.run();
                return;
            }
            inCountdown.add(p.getUniqueId());
            // The first message shows the full duration and the next step starts at duration - 1,
            // so a time of 3 prints 3, 2, 1 a second apart and completes one second after the 1; a
            // time of 0 or 1 completes after a single second.
            int duration = request.getMovetimerTime();
            p.sendMessage(lang.get("chat.movetimer.remaining").replace("%time%", String.valueOf(duration)));
            // Only block coordinates are kept, so turning the head or shifting within the same
            // block does not cancel the countdown.
            scheduleNextStep(p, request, p.getLocation().getBlockX(), p.getLocation().getBlockY(), p.getLocation().getBlockZ(), duration - 1, onComplete, onCancel);
        }, onCancel);
    }

    private void scheduleNextStep(Player p, SafeLocationRequest request, int x, int y, int z, int secondsRemaining, Runnable onComplete, Runnable onCancel) {
        // The executor only supplies the one-second delay; every access to the Player happens
        // inside the runAtEntity task.
        scheduler.schedule(() -> {
            // Vuelve al hilo de la entidad para interactuar con Player
            WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
                if (!p.isOnline()) {
                    inCountdown.remove(p.getUniqueId());
                    if (onCancel != null) onCancel.run();
                    return;
                }

                if (p.getLocation().getBlockX() != x || p.getLocation().getBlockY() != y || p.getLocation().getBlockZ() != z) {
                    p.sendMessage(lang.get("chat.movetimer.cancelled"));
                    inCountdown.remove(p.getUniqueId());
                    feedbackService.playCancelSound(request, p);
                    if (onCancel != null) onCancel.run();
                    return;
                }

                // Below 1 means the last announced second has passed; the UUID is removed before
                // onComplete so a new timer can start right away.
                if (secondsRemaining < 1) {
                    inCountdown.remove(p.getUniqueId());
                    onComplete.run();
                } else {
                    p.sendMessage(lang.get("chat.movetimer.remaining").replace("%time%", String.valueOf(secondsRemaining)));
                    scheduleNextStep(p, request, x, y, z, secondsRemaining - 1, onComplete, onCancel);
                }
            }, () -> {
                // The player left before this step ran. Removing them here too lets them start a
                // new timer after they rejoin.
                inCountdown.remove(p.getUniqueId());
                if (onCancel != null) onCancel.run();
            });
        }, 1, TimeUnit.SECONDS);
    }

    public void shutdown() {
        // Discards pending steps, so countdowns still in progress then run neither callback and
        // their UUIDs stay in the set.
        scheduler.shutdownNow();
    }
}
