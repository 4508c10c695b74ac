// Stand-in for Bukkit's PluginManager: knows which plugin names are enabled.
package org.bukkit.plugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    private final Set<String> enabled = ConcurrentHashMap.newKeySet();

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    /** Host part: marks a plugin of that name as running, or no longer. */
    public void setPluginEnabled(String name, boolean on) {
        if (on) {
            enabled.add(name);
        } else {
            enabled.remove(name);
        }
    }
}
