// Stand-in host's runner: starts the server, loads the plugin jar named on the command line,
// enables it, then runs "<player> <command>" and "console <command>" lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class Host {
    /** Longer than one step of a move timer's countdown, so a line's work is done before the next. */
    private static final long QUIET_MILLIS = 1500;

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-host.jar <plugin.jar> < lines");
            System.exit(2);
        }
        StandinServer server = StandinServer.start(new File("."));
        JavaPlugin plugin = server.load(new File(args[0]));
        server.enable(plugin);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 2);
            if (words.length < 2 || words[0].startsWith("#")) continue;
            CommandSender sender = words[0].equalsIgnoreCase("console") ? server.getConsole() : server.player(words[0]);
            server.print("> " + line.trim());
            server.command(sender, words[1]);
            server.settle(QUIET_MILLIS);
        }
        server.disable(plugin);
        server.settle(QUIET_MILLIS);
        server.stop();
        System.exit(0);
    }
}
