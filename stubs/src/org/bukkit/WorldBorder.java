// Stand-in for Bukkit's WorldBorder: a square of a size around the centre 0, 0.
package org.bukkit;

public class WorldBorder {
    private final World world;
    private volatile double size = 59_999_968;

    WorldBorder(World world) {
        this.world = world;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /**
     * Fixed at 0, 0, where Bukkit returns the border's settable centre.
     */
    public Location getCenter() {
        return new Location(world, 0, 0, 0);
    }

    public boolean isInside(Location location) {
        return location.getWorld() == world
                && Math.abs(location.getX()) <= size / 2
                && Math.abs(location.getZ()) <= size / 2;
    }
}
