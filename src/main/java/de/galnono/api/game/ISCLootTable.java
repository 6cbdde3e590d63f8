package de.galnono.api.game;

import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;

/**
 * Bukkit LootTable that also supplies a display item and a string identifier.
 */
public interface ISCLootTable extends LootTable {

    ItemStack getRepresentationItem();

    String getIdentifier();
}
