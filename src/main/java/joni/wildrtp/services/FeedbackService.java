/*
 * Turns the options carried by a SafeLocationRequest into player feedback at the start and end of
 * a random teleport and when a move timer is cancelled: chat lines and titles from the Lang texts,
 * a sound and a potion effect. Each public method checks the request's flags or strings and hands
 * off to the private helpers, which convert seconds to game ticks and parse configured names.
 * Sounds always go through the plugin scheduler one tick later on the player's entity thread, and
 * effects and start messages are queued there too, while end messages and titles are sent straight
 * from the caller's thread. A null, blank or "false" sound or effect name switches that feature
 * off.
 */
package joni.wildrtp.services;

import java.util.logging.Logger;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.EndPlaceholder;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.location.SafeLocation;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FeedbackService {

    private final Logger logger;
    private final Lang lang;

    public FeedbackService(JavaPlugin plugin, ConfigManager configManager) {
        this.logger = plugin.getLogger();
        this.lang = configManager.getLang();
    }

    /**
     * Takes durations in seconds and converts each to ticks at 20 per second, truncating the
     * fraction: 0.5 gives 10 ticks and 1.26 gives 25.
     */
    private void sendTitle(Player p, String title, String sub, float fadeInSec, float staySec, float fadeOutSec) {
        int fadeIn = (int)(fadeInSec * 20);
        int stay = (int)(staySec * 20);
        int fadeOut = (int)(fadeOutSec * 20);
        p.sendTitle(title, sub, fadeIn, stay, fadeOut);
    }

    public void sendStartFeedback(SafeLocationRequest request, Player p) {
        // The message and title are queued with runAtEntity rather than sent here, so they reach
        // the player on the entity's own thread; null means no fallback task is given if that
        // cannot run.
        if (request.isMsg_start()) {
            // Ejecutar en el hilo de la entidad si se va a usar Player dentro del runnable
            WildRTP.getInstance().getScheduler().runAtEntity(p, () ->
                    p.sendMessage(lang.get("chat.start")), null);
        }

        if (request.getTitles_start_enabled()) {
            WildRTP.getInstance().getScheduler().runAtEntity(p, () ->
                    sendTitle(p, lang.raw("titles.start.title"), lang.raw("titles.start.sub"),
                            request.getTitles_start_fadeIn(),
                            request.getTitles_start_stay(),
                            request.getTitles_start_fadeOut()), null);
        }

        // Reproducción de sonido de inicio (1 tick de retraso)
        playSound(p, request.getSound_start(), "sound.start", 1L);

        // Efecto de inicio
        playEffect(p, request.getEffect_start_type(), request.getEffect_start_time(), "effect.start");
    }

    public void sendEndFeedback(SafeLocationRequest request, Player p, SafeLocation safeLocation) {
        EndPlaceholder ep = new EndPlaceholder(safeLocation);
        // Placeholders in the end texts are filled from the found location by EndPlaceholder;
        // unlike the start path, the message and title are not scheduled but sent on the calling
        // thread.
        if (request.isMsg_end()) p.sendMessage(ep.handle(lang.get("chat.end")));

        if (request.getTitles_end_enabled()) {
            sendTitle(p, ep.handle(lang.raw("titles.end.title")), ep.handle(lang.raw("titles.end.sub")),
                    request.getTitles_end_fadeIn(),
                    request.getTitles_end_stay(),
                    request.getTitles_end_fadeOut());
        }

        // Sonido de fin (1 tick de retraso)
        playSound(p, request.getSound_end(), "sound.end", 1L);

        // Efecto de fin
        playEffect(p, request.getEffect_end_type(), request.getEffect_end_time(), "effect.end");
    }

    /**
     * Called by MoveTimerManager when the player moves during the countdown; uses the request's
     * move-timer sound with the same one-tick delay.
     */
    public void playCancelSound(SafeLocationRequest request, Player p) {
        // Sonido de cancelación
        playSound(p, request.getSound_movetimer(), "sound.movetimer", 1L);
    }

    private void playSound(Player player, String soundString, String configName, long delayTicks) {
        // Disabled values return before parsing, so "false" or an empty string never produces the
        // invalid-name warning.
        if (isNotValidValue(soundString)) return;

        Sound sound;
        try {
            // Upper-casing lets the config use lowercase enum names; an unknown name makes valueOf
            // throw, which is logged with the config key and the sound is skipped.
            sound = Sound.valueOf(soundString.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            logger.warning("Invalid sound name for " + configName + ": " + soundString);
            return;
        }

        // Programar en el hilo propio de la entidad tras delayTicks
        Runnable task = () -> player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        WildRTP.getInstance().getScheduler().runAtEntityLater(player, task, null, delayTicks);
    }

    private void playEffect(Player player, String effectString, float duration, String configName) {
        if (isNotValidValue(effectString)) return;

        // getByName returns null rather than throwing for an unknown name, hence the null check
        // instead of a try block.
        PotionEffectType effectType = PotionEffectType.getByName(effectString.toUpperCase());
        if (effectType == null) {
            logger.warning("Invalid potion effect for " + configName + ": " + effectString);
            return;
        }

        // Asegurar que el efecto se aplica en el hilo de la entidad
        WildRTP.getInstance().getScheduler().runAtEntity(player, () ->
                player.addPotionEffect(new PotionEffect(
                        effectType,
                        (int)(duration * 20),
                        0,
                        true,
                        false,
                        true
                )), null);
    }

    /**
     * True means the feature is off: null, whitespace only, or the word false in any letter case.
     */
    private boolean isNotValidValue(String value) {
        return value == null || value.isBlank() || value.equalsIgnoreCase("false");
    }
}
