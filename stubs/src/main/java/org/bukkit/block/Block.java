// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * One block of a world.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type.isAir();
    }

    public boolean isLiquid() {
        return type == Material.WATER || type == Material.LAVA;
    }

    /**
     * Only air and liquids count as passable here; Paper also counts blocks without collision,
     * such as flowers or tall grass, as passable.
     */
    public boolean isPassable() {
        return type.isAir() || isLiquid();
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x, y + face.getModY(), z);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockState getState() {
        return new BlockState(this);
    }
}
