/*
 * Extends the loot table API with creating and deleting loot tables by id and adding or removing
 * item stacks within one, with every argument marked non-null.
 */
package de.galnono.managers;

import de.galnono.api.managers.LootTableManagerAPI;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface ILootTableManager extends LootTableManagerAPI {

    void createLootTable(@NotNull String id, @NotNull String name, @NotNull String description, @NotNull String material);


    boolean deleteLootTable(@NotNull String lootTableId);

    void addItem(@NotNull String lootTableId, @NotNull ItemStack item);

    void removeItem(@NotNull String lootTableId, @NotNull ItemStack item);
}
