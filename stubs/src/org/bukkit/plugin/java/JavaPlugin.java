// Stand-in for Bukkit's JavaPlugin: the host part loads, describes and enables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandinServer;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private volatile boolean enabled;

    /** Host part: what the server's plugin loader hands a plugin before it is enabled. */
    public final void init(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader, Logger logger) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** As on the server, the flag changes before onEnable or onDisable runs. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getName() {
        return description.getName();
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final InputStream getResource(String name) {
        return classLoader.getResourceAsStream(name);
    }

    public final PluginCommand getCommand(String name) {
        return StandinServer.get().getCommand(name);
    }
}
