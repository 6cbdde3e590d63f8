// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;

/**
 * A snapshot of a block.
 */
public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }
}
