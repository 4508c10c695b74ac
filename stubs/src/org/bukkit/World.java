// Stand-in for Bukkit's World: blocks from a small fixed formula of x and z, changes kept in a map,
// biomes by area, a border and plugin chunk tickets.
package org.bukkit;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class World {

    public enum Environment {
        NORMAL, NETHER
    }

    private static final int SEA_LEVEL = 62;
    private static final int NETHER_LAVA_LEVEL = 31;
    private static final int NETHER_ROOF = 127;

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Environment environment;
    private final WorldBorder border = new WorldBorder(this);
    private final Map<String, Material> changes = new ConcurrentHashMap<>();
    private final Set<String> chunkTickets = ConcurrentHashMap.newKeySet();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public int getMinHeight() {
        return environment == Environment.NETHER ? 0 : -64;
    }

    public int getMaxHeight() {
        return environment == Environment.NETHER ? 256 : 320;
    }

    /** How far up from the bottom the game lets players be put: the nether's stops under its roof. */
    public int getLogicalHeight() {
        return environment == Environment.NETHER ? 128 : 384;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Biome getBiome(int x, int y, int z) {
        if (environment == Environment.NETHER) return Biome.NETHER_WASTES;
        if (groundHeight(x, z) < SEA_LEVEL) return Biome.OCEAN;
        // Squares of 128 blocks take the three land biomes in turn.
        return Biome.values()[Math.floorMod((x >> 7) + (z >> 7), 3)];
    }

    /** Completes on the server thread, as Paper completes it on the thread that owns the chunk. */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        CompletableFuture<Chunk> chunk = new CompletableFuture<>();
        StandinServer.get().execute(() -> chunk.complete(new Chunk(this, x, z)));
        return chunk;
    }

    public boolean addPluginChunkTicket(int x, int z, Plugin plugin) {
        return chunkTickets.add(x + "," + z);
    }

    public boolean removePluginChunkTicket(int x, int z, Plugin plugin) {
        return chunkTickets.remove(x + "," + z);
    }

    /** Host part: the chunks that a plugin ticket holds, as "x,z". */
    public Set<String> getTicketedChunks() {
        return Set.copyOf(chunkTickets);
    }

    /** Host part, through Block.setType. */
    public void setType(int x, int y, int z, Material type) {
        changes.put(x + "," + y + "," + z, type);
    }

    public Material getType(int x, int y, int z) {
        Material changed = changes.get(x + "," + y + "," + z);
        if (changed != null) return changed;
        if (y < getMinHeight() || y >= getMaxHeight()) return Material.AIR;
        if (y == getMinHeight()) return Material.BEDROCK;
        if (environment == Environment.NETHER) {
            int floor = 40 + (int) Math.round(8 * Math.sin(x / 20.0) + 8 * Math.cos(z / 25.0));
            int ceiling = 100 + (int) Math.round(6 * Math.cos(x / 30.0));
            if (y == NETHER_ROOF) return Material.BEDROCK;
            if (y <= floor || (y >= ceiling && y < NETHER_ROOF)) return Material.NETHERRACK;
            return y <= NETHER_LAVA_LEVEL ? Material.LAVA : Material.AIR;
        }
        int ground = groundHeight(x, z);
        // One column in ten has a lava top and one in ten a leaves block on it.
        int kind = Math.floorMod(x * 7 + z * 13, 10);
        if (y < ground - 3) return Material.STONE;
        if (y < ground) return Material.DIRT;
        if (y == ground) return kind == 1 ? Material.LAVA : Material.GRASS_BLOCK;
        if (y == ground + 1 && kind == 0 && ground >= SEA_LEVEL) return Material.OAK_LEAVES;
        return y <= SEA_LEVEL ? Material.WATER : Material.AIR;
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getType(x, y, z).isAir()) y--;
        return y;
    }

    private static int groundHeight(int x, int z) {
        return 66 + (int) Math.round(5 * Math.sin(x / 40.0) + 5 * Math.cos(z / 50.0));
    }
}
