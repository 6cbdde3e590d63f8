// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

/**
 * The materials the plug-in names, with their stack size and whether a block of it holds a tile entity.
 */
public enum Material {
    AIR(64, false, true),
    ANVIL(64, false, true),
    BARRIER(64, false, true),
    BELL(64, true, true),
    BLACK_CONCRETE(64, false, true),
    BLACK_STAINED_GLASS_PANE(64, false, true),
    BLAZE_POWDER(64, false, true),
    BLUE_CONCRETE(64, false, true),
    BLUE_DYE(64, false, true),
    BOOK(64, false, true),
    BOW(1, false, true),
    BRICKS(64, false, true),
    BUCKET(16, false, true),
    CHEST(64, true, true),
    CLOCK(64, false, true),
    COAL(64, false, true),
    COBWEB(64, false, true),
    COMMAND_BLOCK(64, true, true),
    COMPASS(64, false, true),
    COOKED_BEEF(64, false, true),
    CREEPER_HEAD(64, false, true),
    CROSSBOW(1, false, true),
    CYAN_CONCRETE(64, false, true),
    DIAMOND(64, false, true),
    DIAMOND_PICKAXE(1, false, true),
    DIAMOND_SWORD(1, false, true),
    EMERALD(64, false, true),
    ENCHANTING_TABLE(64, true, true),
    ENDER_EYE(64, false, true),
    ENDER_PEARL(16, false, true),
    FEATHER(64, false, true),
    FERMENTED_SPIDER_EYE(64, false, true),
    FILLED_MAP(64, false, true),
    FIREWORK_ROCKET(64, false, true),
    GHAST_TEAR(64, false, true),
    GLASS(64, false, true),
    GLISTERING_MELON_SLICE(64, false, true),
    GLOWSTONE_DUST(64, false, true),
    GOLDEN_APPLE(64, false, true),
    GOLDEN_CARROT(64, false, true),
    GOLDEN_PICKAXE(1, false, true),
    GRASS_BLOCK(64, false, true),
    GRAY_CONCRETE(64, false, true),
    GRAY_DYE(64, false, true),
    /**
     * Stacks to 64 in this stub, while a shulker box stacks to 1 in the game.
     */
    GRAY_SHULKER_BOX(64, true, true),
    GREEN_DYE(64, false, true),
    GREEN_STAINED_GLASS_PANE(64, false, true),
    HEART_OF_THE_SEA(64, false, true),
    IRON_CHESTPLATE(1, false, true),
    IRON_SWORD(1, false, true),
    LAVA(64, false, false),
    LEAD(64, false, true),
    LEATHER_BOOTS(1, false, true),
    LEVER(64, false, true),
    LIGHT_BLUE_CONCRETE(64, false, true),
    LIGHT_WEIGHTED_PRESSURE_PLATE(64, false, true),
    LIME_DYE(64, false, true),
    MACE(1, false, true),
    MAGMA_BLOCK(64, false, true),
    MAGMA_CREAM(64, false, true),
    MAP(64, false, true),
    MILK_BUCKET(1, false, true),
    MINECART(1, false, true),
    MUSIC_DISC_5(1, false, true),
    NAME_TAG(64, false, true),
    OMINOUS_BOTTLE(64, false, true),
    PAPER(64, false, true),
    PHANTOM_MEMBRANE(64, false, true),
    PLAYER_HEAD(64, false, true),
    POTION(1, false, true),
    PRISMARINE_WALL(64, false, true),
    PUFFERFISH(64, false, true),
    PUFFERFISH_BUCKET(1, false, true),
    PURPLE_DYE(64, false, true),
    RABBIT_FOOT(64, false, true),
    REDSTONE(64, false, true),
    REDSTONE_BLOCK(64, false, true),
    REDSTONE_LAMP(64, false, true),
    REDSTONE_TORCH(64, false, true),
    RED_CONCRETE(64, false, true),
    RED_DYE(64, false, true),
    RED_STAINED_GLASS_PANE(64, false, true),
    REPEATER(64, false, true),
    REPEATING_COMMAND_BLOCK(64, true, true),
    ROTTEN_FLESH(64, false, true),
    SCULK(64, false, true),
    SHIELD(1, false, true),
    SHULKER_SHELL(64, false, true),
    SLIME_BALL(64, false, true),
    SPAWNER(64, true, true),
    SPIDER_EYE(64, false, true),
    SPLASH_POTION(1, false, true),
    STONE(64, false, true),
    STONE_BRICKS(64, false, true),
    SUGAR(64, false, true),
    TARGET(64, false, true),
    TRAPPED_CHEST(64, true, true),
    TRIAL_KEY(64, false, true),
    TRIDENT(1, false, true),
    TROPICAL_FISH(64, false, true),
    WATER(64, false, false),
    WATER_BUCKET(1, false, true),
    WHITE_BANNER(16, true, true),
    WIND_CHARGE(64, false, true),
    WITHER_SKELETON_SKULL(64, false, true),
    WOODEN_PICKAXE(1, false, true),
    WOODEN_SWORD(1, false, true),
    WRITABLE_BOOK(1, false, true),
    WRITTEN_BOOK(16, false, true),
    YELLOW_STAINED_GLASS_PANE(64, false, true),
    ZOMBIE_HEAD(64, false, true);

    private final int maxStackSize;
    private final boolean tileEntity;
    private final boolean item;

    Material(int maxStackSize, boolean tileEntity, boolean item) {
        this.maxStackSize = maxStackSize;
        this.tileEntity = tileEntity;
        this.item = item;
    }

    /**
     * The material of that name, or null when there is none.
     */
    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isItem() {
        return item;
    }

    /**
     * A block one can stand on: not air, liquid, or a thin block.
     */
    public boolean isSolid() {
        // Counts any 64-stack item that is not air or one of these four, such as DIAMOND or PAPER,
        // as solid; Bukkit's isSolid returns false for every material that is not a block.
        return item && !isAir() && this != LEVER && this != REDSTONE_TORCH && this != REPEATER && this != LIGHT_WEIGHTED_PRESSURE_PLATE
                && maxStackSize == 64;
    }

    public boolean isTileEntity() {
        return tileEntity;
    }
}
