// Stand-in for the Paper server API: a position in a world.
package org.bukkit;

public final class Location {
    private final World world;
    private final double x, y, z;
    /**
     * Only yaw is kept, unlike Bukkit's Location, which also holds pitch.
     */
    private final float yaw;

    public Location(World world, double x, double y, double z, float yaw) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public World getWorld() {
        return world;
    }

    public float getYaw() {
        return yaw;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
