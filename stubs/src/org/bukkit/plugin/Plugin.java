// Stand-in for Bukkit's Plugin: the schedulers, tickets and other plugins only take it.
package org.bukkit.plugin;

public interface Plugin {
}
