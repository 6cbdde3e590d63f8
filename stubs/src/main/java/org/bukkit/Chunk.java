// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * A 16 by 16 column of a world.
 */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /**
     * Always true, loading nothing; a Paper server loads the chunk.
     */
    public boolean load() {
        return true;
    }

    /**
     * The blocks of this chunk that hold a tile entity (chests and the like).
     */
    public BlockState[] getTileEntities() {
        List<BlockState> states = new ArrayList<>();
        for (Block block : world.getBlocksInChunk(x, z)) {
            if (block.getType().isTileEntity()) {
                states.add(block.getState());
            }
        }
        return states.toArray(new BlockState[0]);
    }
}
