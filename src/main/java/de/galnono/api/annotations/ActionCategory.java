/*
 * Fixed set of action categories, each tied to one Bukkit Material that is given at construction
 * and returned unchanged by getMaterial.
 */
package de.galnono.api.annotations;

import org.bukkit.Material;

public enum ActionCategory {
    PLAYER(Material.PLAYER_HEAD),
    COMBAT(Material.IRON_SWORD),
    MOVEMENT(Material.FEATHER),
    GAMEPLAY(Material.TARGET),
    DAMAGE(Material.REDSTONE),
    WORLD(Material.FILLED_MAP),
    ENTITY(Material.ZOMBIE_HEAD),
    SPAWNING(Material.SPAWNER),
    INVENTORY(Material.CHEST),
    ITEM(Material.DIAMOND),
    MAGIC(Material.ENCHANTING_TABLE),
    EFFECTS(Material.POTION),
    COMMUNICATION(Material.PAPER),
    RESTRICTIONS(Material.BARRIER),
    VISUAL(Material.ENDER_EYE),
    FUN(Material.FIREWORK_ROCKET),
    MISC(Material.NAME_TAG),
    DEFAULT(Material.GRAY_SHULKER_BOX);

    /**
     * All 18 constants use different materials, so a material identifies exactly one category.
     */
    private final Material material;

    ActionCategory(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
