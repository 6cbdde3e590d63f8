// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * A flat world: grass at y 63, stone below, air above, unless a block was set.
 */
public class World {
    public static final int GROUND = 63;

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final List<ItemStack> droppedItems = new ArrayList<>();
    private long time;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z,
                y > GROUND ? Material.AIR : y == GROUND ? Material.GRASS_BLOCK : Material.STONE));
    }

    /**
     * The blocks of a chunk that were ever looked up or set.
     */
    public List<Block> getBlocksInChunk(int chunkX, int chunkZ) {
        List<Block> inChunk = new ArrayList<>();
        for (Block block : blocks.values()) {
            if (block.getX() >> 4 == chunkX && block.getZ() >> 4 == chunkZ) {
                inChunk.add(block);
            }
        }
        return inChunk;
    }

    public int getHighestBlockYAt(int x, int z) {
        int highest = GROUND;
        for (Block block : blocks.values()) {
            if (block.getX() == x && block.getZ() == z && !block.getType().isAir() && block.getY() > highest) {
                highest = block.getY();
            }
        }
        return highest;
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(List.of(x, z), k -> new Chunk(this, x, z));
    }

    /**
     * Makes an entity of the class at the location and lets the function set it up first.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        try {
            T entity = type.getConstructor(UUID.class, Location.class).newInstance(UUID.randomUUID(), location.clone());
            function.accept(entity);
            Bukkit.getServer().addEntity(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    /**
     * Drops the stack at the location; the stand-in keeps the dropped stacks.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND + 1, 0.5);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) gameRules.get(rule);
    }
}
