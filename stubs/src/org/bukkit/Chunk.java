// Stand-in for Bukkit's Chunk: hands out snapshots that read the world's blocks.
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public ChunkSnapshot getChunkSnapshot() {
        return new ChunkSnapshot(world, x, z);
    }
}
