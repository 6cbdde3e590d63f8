package de.galnono.api.managers;

import de.galnono.api.core.config.LootTable;
import de.galnono.api.game.ISCLootTable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code LootTableManagerAPI} interface provides methods for managing and accessing loot tables.
 * It includes functionality for fetching and retrieving loot tables associated with the API.
 */
public interface LootTableManagerAPI {

    /**
     * Never null; callers can iterate the result without a null check.
     */
    @NotNull
    List<LootTable> getLootTables();

    /**
     * Null when no loot table is known under the given path.
     */
    @Nullable
    LootTable getLootTable(@NotNull String path);

    /**
     * Null when no loot table of this kind is known under the given path.
     */
    @Nullable
    ISCLootTable getSCLootTable(@NotNull String path);
}
