// Stand-in for Bukkit's Command: the plugin only passes it on.
package org.bukkit.command;

public class Command {
}
