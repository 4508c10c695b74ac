/*
 * Routes /wild by its first argument. More than one argument gets the usage text. The admin words
 * are checked for permission before they run, and every word left over needs a player. A teleport
 * builds one SafeLocationRequest, for the player's world or a named destination, and hands it to
 * the teleport service. The destination registry is held here and replaced on reload, after the
 * config has been read again.
 */
package joni.wildrtp.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TreeSet;

import dev.dejvokep.boostedyaml.YamlDocument;
import joni.wildrtp.WildRTP;
import joni.wildrtp.cache.LocationCacheService;
import joni.wildrtp.performance.PerformanceMetrics;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.config.RtpConfigContext;
import joni.wildrtp.utils.config.RtpDestinationRegistry;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /wild (alias /rtp): no word teleports in the player's world, a management word runs that action,
 * and any other word is a named destination.
 */
public class WildCommand implements CommandExecutor {
    /**
     * Tested twice: to refuse reload and performance, and to decide whether help lists them.
     */
    public static final String ADMIN_PERMISSION = "wildrtp.admin";

    private final WildRTP plugin;
    private final LocationCacheService locationCacheService;
    private final PerformanceMetrics performanceMetrics;
    /**
     * Not final, because a reload swaps in a registry built from the new config.
     */
    private RtpDestinationRegistry destinations;

    public WildCommand(WildRTP plugin, LocationCacheService locationCacheService, PerformanceMetrics performanceMetrics) {
        this.plugin = plugin;
        this.locationCacheService = locationCacheService;
        this.performanceMetrics = performanceMetrics;
        // Reads the document the ConfigManager already loaded, so the plugin must build that
        // manager before this command.
        this.destinations = RtpDestinationRegistry.load(config(), plugin.getLogger());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Lang lang = plugin.getConfigManager().getLang();
        // Only the match is lowercased, with Locale.ROOT: "/wild RELOAD" finds reload, while a
        // destination still gets args[0] as typed, e.g. "Nether" matches no word here and reaches
        // teleport as "Nether".
        String word = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // Checked before any word, so "/wild reload now" shows the usage even to an admin.
        if (args.length > 1) {
            sender.sendMessage(lang.get("command.usage"));
        } else if (word.equals("help")) {
            help(sender, lang);
        } else if (word.equals("info")) {
            sender.sendMessage(lang.get("command.info")
                    .replace("%name%", plugin.getDescription().getName())
                    .replace("%version%", plugin.getDescription().getVersion()));
        } else if ((word.equals("reload") || word.equals("performance")) && !sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(lang.get("command.no-permission"));
        } else if (word.equals("reload")) {
            plugin.getConfigManager().reload();
            // The pool is emptied after the config reload and before the registry is rebuilt, so
            // no location from the old settings is served under the new ones.
            locationCacheService.clear();
            destinations = RtpDestinationRegistry.load(config(), plugin.getLogger());
            sender.sendMessage(lang.get("command.reloaded"));
        } else if (word.equals("performance")) {
            performanceMetrics.report().forEach(sender::sendMessage);
            // The cache figures follow the metric lines as one extra line.
            sender.sendMessage("Cache: " + locationCacheService.snapshot());
        } else if (!(sender instanceof Player player)) {
            sender.sendMessage(lang.get("command.players-only"));
        } else {
            // Null marks "no word" (the player's own world); otherwise the unlowered name is
            // looked up as a destination.
            teleport(player, args.length == 0 ? null : args[0], lang);
        }
        return true;
    }

    private void teleport(Player player, String destinationName, Lang lang) {
        SafeLocationRequest request;
        try {
            request = destinationName == null
                    ? new SafeLocationRequest(player, config(), plugin.getLogger())
                    : destinationRequest(player, destinationName, lang);
        } catch (IllegalArgumentException e) {
            // A setting the request cannot use, such as a centre outside the border: the admin
            // reads why in the log, the player is only told that it failed.
            plugin.getLogger().warning("RTP for " + player.getName() + " refused: " + e.getMessage());
            player.sendMessage(lang.get("error"));
            return;
        }
        // Null means destinationRequest has already told the player why.
        if (request == null) return;
        // Checked on the built request, after any destination has set the paths and world it
        // reads.
        if (!request.isWorldAllowed()) {
            player.sendMessage(lang.get("command.world-not-allowed"));
            return;
        }
        // The request built here is the one teleported, so a list of target worlds moves on once.
        plugin.getTeleportService().teleportStandard(player, request);
    }

    /** Null, after telling the player, when destinations are off or the name is unknown. */
    private SafeLocationRequest destinationRequest(Player player, String name, Lang lang) {
        if (!destinations.isEnabled()) {
            player.sendMessage(lang.get("command.destinations-disabled"));
            return null;
        }
        Optional<RtpDestinationRegistry.Destination> destination = destinations.find(name);
        if (destination.isEmpty()) {
            player.sendMessage(lang.get("command.unknown-destination").replace("%name%", name));
            return null;
        }
        RtpConfigContext context = RtpConfigContext.of(destination.get().path(), destination.get().profileName(), player.getWorld());
        return new SafeLocationRequest(player, context, config(), plugin.getLogger());
    }

    private void help(CommandSender sender, Lang lang) {
        List<String> words = new ArrayList<>();
        if (sender instanceof Player) {
            words.add("wild");
            if (destinations.isEnabled()) words.add("destination");
        }
        words.add("help");
        words.add("info");
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            words.add("reload");
            words.add("performance");
        }
        // Sorted through a TreeSet so the list reads alphabetically; every help line gets the
        // replacement, and only the lines holding %destinations% change.
        String names = String.join(", ", new TreeSet<>(destinations.names()));
        // Each word maps to a "help.<word>" key, e.g. "help.reload".
        words.forEach(word -> sender.sendMessage(lang.get("help." + word).replace("%destinations%", names)));
    }

    private YamlDocument config() {
        return plugin.getConfigManager().getConfigDocument();
    }
}
