// Stand-in for the Bukkit API's static entry point: every call answers from the stand-in server.
package org.bukkit;

import java.util.Collection;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import standin.StandinServer;

public final class Bukkit {

    private Bukkit() {
    }

    public static World getWorld(String name) {
        return StandinServer.get().getWorld(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return StandinServer.get().getOnlinePlayers();
    }

    public static PluginManager getPluginManager() {
        return StandinServer.get().getPluginManager();
    }

    public static ServicesManager getServicesManager() {
        return StandinServer.get().getServicesManager();
    }

    public static CommandSender getConsoleSender() {
        return StandinServer.get().getConsole();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandinServer.get().dispatch(sender, commandLine);
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return StandinServer.get().getGlobalRegionScheduler();
    }

    public static RegionScheduler getRegionScheduler() {
        return StandinServer.get().getRegionScheduler();
    }
}
