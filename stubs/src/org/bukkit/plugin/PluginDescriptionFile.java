// Stand-in for Bukkit's PluginDescriptionFile: what plugin.yml says of the plugin.
package org.bukkit.plugin;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;

    public PluginDescriptionFile(String name, String main, String version) {
        this.name = name;
        this.main = main;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }
}
