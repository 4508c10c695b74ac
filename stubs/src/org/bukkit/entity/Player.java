// Stand-in for Bukkit's Player: keeps and prints what it receives, moves, holds permissions and can
// go offline.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import standin.StandinServer;

public class Player implements Entity, CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile boolean online = true;

    public Player(String name, Location location) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions added through addPermission count; Bukkit also grants operator and
        // default permissions.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        receive("message: " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + title + " | " + subtitle + " (" + fadeIn + "/" + stay + "/" + fadeOut + " ticks)");
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Records only the sound and ignores location, volume and pitch, where Bukkit plays the
        // sound at the location.
        receive("sound: " + sound);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        receive("effect: " + effect.getType().getName() + " for " + effect.getDuration() + " ticks");
        return true;
    }

    public void closeInventory() {
        receive("inventory closed");
    }

    public CompletableFuture<Boolean> teleportAsync(Location target) {
        if (!online) return CompletableFuture.completedFuture(false);
        // Moves the player and completes at once, where Paper's future completes later, once the
        // target is loaded.
        location = target;
        receive("teleport: " + target);
        return CompletableFuture.completedFuture(true);
    }

    public void setRespawnLocation(Location location, boolean force) {
        receive("respawn location: " + location);
    }

    /** Host part: walks to a place without a teleport. */
    public void moveTo(Location target) {
        location = target;
    }

    /** Host part. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /** Host part: leaves the server; the entity's pending tasks then retire. */
    public void quit() {
        online = false;
        StandinServer.get().print("[Server] " + name + " left the game");
    }

    /** Host part: all the player got, in order, colour codes taken out. */
    public List<String> getReceived() {
        return received;
    }

    private void receive(String what) {
        String plain = StandinServer.plain(what);
        received.add(plain);
        StandinServer.get().print("[" + name + "] " + plain);
    }
}
