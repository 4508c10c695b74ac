// Stand-in for Bukkit's Material: the blocks that the stand-in worlds are made of and the config names.
package org.bukkit;

public enum Material {
    AIR(false, true),
    STONE(true, false),
    DIRT(true, false),
    GRASS_BLOCK(true, false),
    BEDROCK(true, false),
    NETHERRACK(true, false),
    MAGMA_BLOCK(true, false),
    CACTUS(true, false),
    OAK_LEAVES(true, false),
    WATER(false, false),
    LAVA(false, false);

    private final boolean solid;
    private final boolean air;

    Material(boolean solid, boolean air) {
        this.solid = solid;
        this.air = air;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return air;
    }
}
