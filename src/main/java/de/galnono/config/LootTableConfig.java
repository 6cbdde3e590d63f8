/*
 * Record holding the list under the loot-tables key plus a version, which the one-argument
 * constructor sets to 1.
 */
package de.galnono.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.galnono.api.core.config.LootTable;

import lombok.With;

public record LootTableConfig(
        @JsonProperty("loot-tables") @With
        java.util.List<LootTable> lootTables,
        @JsonProperty("version") @With
        int version
) {
    public LootTableConfig(java.util.List<LootTable> lootTables) {
        this(lootTables, 1);
    }

    /**
     * A null list becomes the empty List.of(), so iteration is safe.
     */
    public LootTableConfig {
        if (lootTables == null) lootTables = java.util.List.of();
    }
}
