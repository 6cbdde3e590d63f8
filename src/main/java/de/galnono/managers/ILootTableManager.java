package de.galnono.managers;

import de.galnono.api.managers.LootTableManagerAPI;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface ILootTableManager extends LootTableManagerAPI {

    void createLootTable(@NotNull String tableName, @NotNull String pluginName, @NotNull String lootTableKey, @NotNull String displayName);


    boolean deleteLootTable(@NotNull String tableName);

    void addItem(@NotNull String tableName, @NotNull ItemStack item);

    void removeItem(@NotNull String tableName, @NotNull ItemStack item);
}
