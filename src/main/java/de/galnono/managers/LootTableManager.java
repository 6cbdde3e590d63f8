/*
 * Keeps the loot tables stored in the configuration and builds game objects from them. Every read
 * goes through configurationManager.get(), so each call sees the current configuration. Every
 * change copies the table list, edits the copy and hands it to save, which builds a new
 * configuration with withLootTables and passes it to update. Tables are identified by their ID
 * string, and lookups scan the list and take the first table whose ID matches.
 */
package de.galnono.managers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.SCLootTable;
import de.galnono.api.core.config.LootTable;
import de.galnono.api.game.ISCLootTable;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.StringParser;
import de.galnono.manager.LootTableConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class LootTableManager implements ILootTableManager {

    private final LootTableConfigurationManager configurationManager;

    @Inject
    public LootTableManager(LootTableConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public @NotNull List<LootTable> getLootTables() {
        return configurationManager.get().lootTables();
    }

    @Override
    public @Nullable LootTable getLootTable(@NotNull String id) {
        // Linear scan of the current list; the result is null when no table has the ID, and the
        // methods below treat that as an unknown table.
        return getLootTables().stream()
                .filter(l -> l.getLootTableId().equals(id))
                .findFirst()
                .orElse(null);
    }

    @Override
    public @Nullable ISCLootTable getSCLootTable(@NotNull String id) {
        LootTable lootTable = getLootTable(id);
        if (lootTable == null) {
            return null;
        }
        // Material.valueOf throws IllegalArgumentException when the stored material is not the
        // exact name of an enum constant, e.g. "DIAMOND" works but "diamond" does not.
        ItemStack representationItem = ItemStackBuilder.fromMaterial(
                Material.valueOf(lootTable.material()))
                .setDisplayName(StringParser.parse(lootTable.name()))
                .setLore(StringParser.parse(lootTable.description()))
                .build();
        return new SCLootTable(lootTable.getItemsBase64(), representationItem, lootTable.lootTableId());
    }

    @Override
    public void createLootTable(@NotNull String id, @NotNull String name, @NotNull String description, @NotNull String material) {
        // IDs must be non-empty and use only a-z, 0-9, _, -, . and /, so "ores/tier_1" passes
        // while "Ores" or an empty ID is rejected before anything is saved.
        if (!Pattern.compile("^[a-z0-9_\\-./]+$").matcher(id).matches()) {
            throw new IllegalArgumentException("Loot table ID can only contain lowercase letters, numbers, underscores, hyphens, dots and slashes.");
        }
        // Duplicates are refused because getLootTable only ever returns the first table with a
        // given ID, so a second one could not be reached.
        if (getLootTable(id) != null) {
            throw new IllegalArgumentException("Loot table with ID " + id + " already exists.");
        }

        // Works on a copy rather than the list held by the current configuration; the copy becomes
        // the new list on save.
        List<LootTable> currentTables = new ArrayList<>(getLootTables());
        currentTables.add(new LootTable(id, name, description, material));
        save(currentTables);
    }

    @Override
    public boolean deleteLootTable(@NotNull String lootTableId) {
        List<LootTable> currentTables = new ArrayList<>(getLootTables());
        // removeIf drops every table with the ID. The configuration is written only when something
        // was removed, and the result tells the caller whether the ID existed.
        boolean removed = currentTables.removeIf(l -> l.getLootTableId().equals(lootTableId));
        if (removed) {
            save(currentTables);
        }
        return removed;
    }

    @Override
    public void addItem(@NotNull String lootTableId, @NotNull ItemStack item) {
        LootTable lootTable = getLootTable(lootTableId);
        // An unknown ID is ignored: no exception and no save.
        if (lootTable == null) return;

        List<ItemStack> newItems = new ArrayList<>(lootTable.getItems());
        newItems.add(item);
        LootTable updatedTable = new LootTable(lootTable.name(), lootTable.description(), lootTable.lootTableId(), lootTable.material(), newItems);
        replaceTableInConfig(lootTable, updatedTable);
    }

    @Override
    public void removeItem(@NotNull String lootTableId, @NotNull ItemStack item) {
        LootTable lootTable = getLootTable(lootTableId);
        if (lootTable == null) return;

        List<ItemStack> newItems = new ArrayList<>(lootTable.getItems());
        // List.remove(Object) drops only the first item equal to the given stack; if none matches,
        // the unchanged list is still written back.
        newItems.remove(item);
        LootTable updatedTable = new LootTable(lootTable.name(), lootTable.description(), lootTable.lootTableId(), lootTable.material(), newItems);
        replaceTableInConfig(lootTable, updatedTable);
    }

    private void replaceTableInConfig(LootTable oldTable, LootTable newTable) {
        List<LootTable> currentTables = new ArrayList<>(getLootTables());
        // indexOf finds the old table by equals. If the configuration no longer holds an equal
        // table, e.g. it changed after the read in addItem or removeItem, nothing is written.
        int index = currentTables.indexOf(oldTable);
        if (index != -1) {
            currentTables.set(index, newTable);
            save(currentTables);
        }
    }

    private void save(List<LootTable> updatedLootTables) {
        configurationManager.update(
                configurationManager.get().withLootTables(updatedLootTables)
        );
    }
}
