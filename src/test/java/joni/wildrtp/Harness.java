package joni.wildrtp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinServer;

/**
 * The stand-in server with the plugin loaded from the classpath, as the host loads it from its jar.
 * The shipped config.yml is written first with the given changes; the move timer is off unless a
 * test turns it on, so a command's work is over once the server thread is quiet.
 */
final class Harness implements AutoCloseable {
    static final long QUIET_MILLIS = 150;

    final StandinServer server;
    final JavaPlugin plugin;

    Harness(Path dir, Object... settings) throws Exception {
        this(dir, server -> { }, settings);
    }

    /** setup runs before the plugin is enabled: the other plugins, claims and economy go there. */
    Harness(Path dir, Consumer<StandinServer> setup, Object... settings) throws Exception {
        server = StandinServer.start(dir.toFile());
        YamlDocument config = YamlDocument.create(new File(dir.toFile(), "plugins/WildRTP/config.yml"),
                Harness.class.getResourceAsStream("/config.yml"), GeneralSettings.builder().setUseDefaults(false).build());
        config.set("global.movetimer.enabled", false);
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save();
        setup.accept(server);
        plugin = server.load(Harness.class.getClassLoader());
        server.enable(plugin);
    }

    /** Changes the running plugin's config in memory; every request reads it afresh. */
    void set(String route, Object value) {
        WildRTP.getInstance().getConfigManager().getConfigDocument().set(route, value);
    }

    /** Changes config.yml on disk, as an admin does before /wild reload. */
    void edit(String route, Object value) throws IOException {
        YamlDocument file = YamlDocument.create(new File(plugin.getDataFolder(), "config.yml"));
        file.set(route, value);
        file.save();
    }

    Player player(String name) {
        return server.player(name);
    }

    World world(String name) {
        return server.getWorld(name);
    }

    /** Runs the command and waits until its work is done. */
    void run(CommandSender sender, String command) {
        server.command(sender, command);
        server.settle(QUIET_MILLIS);
    }

    static List<String> messages(Player player) {
        return player.getReceived().stream().filter(line -> line.startsWith("message: ")).toList();
    }

    static String lastMessage(Player player) {
        List<String> messages = messages(player);
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /** Solid ground under the feet and two blocks of air for the body. */
    static boolean standsSafely(Location at) {
        World world = at.getWorld();
        int x = at.getBlockX();
        int y = at.getBlockY();
        int z = at.getBlockZ();
        return world.getBlockAt(x, y - 1, z).getType().isSolid()
                && world.getBlockAt(x, y, z).getType().isAir()
                && world.getBlockAt(x, y + 1, z).getType().isAir();
    }

    static double distance(Location at, double x, double z) {
        return Math.hypot(at.getBlockX() - x, at.getBlockZ() - z);
    }

    @Override
    public void close() {
        server.disable(plugin);
        server.settle(QUIET_MILLIS);
        server.stop();
    }
}
