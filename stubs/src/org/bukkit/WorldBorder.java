// Stand-in for Bukkit's WorldBorder: a square of a size around a centre.
package org.bukkit;

public class WorldBorder {
    private final World world;
    private volatile double size = 59_999_968;
    private volatile double centerX;
    private volatile double centerZ;

    WorldBorder(World world) {
        this.world = world;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public boolean isInside(Location location) {
        return location.getWorld() == world
                && Math.abs(location.getX() - centerX) <= size / 2
                && Math.abs(location.getZ() - centerZ) <= size / 2;
    }
}
