// Stand-in for Bukkit's console sender: prints what it is sent and holds every permission.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        String plain = StandinServer.plain(message);
        received.add(plain);
        StandinServer.get().print("[console] " + plain);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /** Host part: every message this sender got, colour codes taken out. */
    public List<String> getReceived() {
        return received;
    }
}
