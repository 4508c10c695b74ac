// Stand-in for Bukkit's ChunkSnapshot: block reads inside one chunk, x and z from 0 to 15.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public class ChunkSnapshot {
    private final World world;
    private final int chunkX;
    private final int chunkZ;

    ChunkSnapshot(World world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public BlockData getBlockData(int x, int y, int z) {
        Material type = world.getType(chunkX * 16 + x, y, chunkZ * 16 + z);
        return () -> type;
    }

    public int getHighestBlockYAt(int x, int z) {
        return world.getHighestBlockYAt(chunkX * 16 + x, chunkZ * 16 + z);
    }
}
