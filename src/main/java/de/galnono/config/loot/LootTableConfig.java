/*
 * Keeps the list of loot tables in lootTables.json and enforces unique table IDs. The constructor
 * and reload both check the list for repeated IDs and throw on the first one, so a bad file fails
 * loudly instead of loading. Lookups scan the list for the first matching ID. Creation and
 * deletion change the in-memory list and then save it straight away.
 */
package de.galnono.config.loot;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.config.BaseConfig;
import de.galnono.api.core.config.LootTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class LootTableConfig extends BaseConfig<List<LootTable>> {
    @Inject
    public LootTableConfig(Plugin plugin) {
        super(plugin, "lootTables.json", new TypeReference<>() {
        });
        // Checks the list held once the base constructor returns, so a file with a repeated ID
        // makes construction throw.
        filterDuplicates();
    }

    public @NotNull List<LootTable> getLootTables() {
        return data;
    }

    /**
     * Linear scan that returns the first table whose ID equals the argument exactly, or null when
     * none matches.
     */
    public @Nullable LootTable getLootTable(@NotNull String id) {
        return data.stream()
                .filter(l -> l.getLootTableId().equals(id))
                .findFirst()
                .orElse(null);
    }

    public LootTable createLootTable(@NotNull String id, @NotNull String name, @NotNull String description, @NotNull String material) {
        // Rejects an ID that is already taken, which keeps the uniqueness rule that
        // filterDuplicates checks.
        if (getLootTable(id) != null) {
            throw new IllegalArgumentException("Loot table with ID " + id + " already exists.");
        }
        LootTable lootTable = new LootTable(id, name, description, material);
        data.add(lootTable);
        save();
        return lootTable;
    }

    /**
     * Returns false without saving when the ID is unknown; otherwise removes the matching table
     * and writes the file.
     */
    public boolean deleteLootTable(String lootTableId) {
        LootTable lootTable = getLootTable(lootTableId);
        if (lootTable == null) {
            return false;
        }
        data.remove(lootTable);
        save();
        return true;
    }

    @Override
    public void reload() {
        super.reload();
        // The reloaded list is checked again, since the file may have been edited to contain
        // repeated IDs.
        filterDuplicates();
    }

    /**
     * Throws rather than removing anything: with IDs a, b, a the set add fails on the second a and
     * the exception names it.
     */
    void filterDuplicates() {
        Set<String> seenIds = new HashSet<>();
        for (LootTable lt : data) {
            if (!seenIds.add(lt.getLootTableId())) {
                throw new IllegalArgumentException("Duplicate loot table ID: " + lt.getLootTableId());
            }
        }
    }

    @Override
    protected List<LootTable> createDefaultData() {
        // A mutable list, so createLootTable can append to it when no file content exists.
        return new ArrayList<>();
    }
}
