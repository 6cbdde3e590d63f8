/*
 * Holds a loot table's metadata and its items, which Jackson reads from and writes to JSON as one
 * Base64 string. The JSON creator decodes that string into a mutable list, and getItemsBase64
 * encodes the current list again on output.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galnono.api.util.parser.ItemStackParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * The configuration for a loot table, containing the stored items and a specific ID for the loot table.
 */
@SuppressWarnings("unused")
public record LootTable(String name, String description, String lootTableId, String material,
                        @JsonIgnore List<ItemStack> tableItems) {

    /**
     * Takes the ID first, unlike the canonical order, and starts with an empty mutable item list.
     */
    public LootTable(String lootTableId, String name, String description, String material) {
        this(name, description, lootTableId, material, new ArrayList<>());
    }

    @JsonCreator
    public LootTable(@JsonProperty("name") String name, @JsonProperty("description") String description, @JsonProperty("lootTableId") String lootTableId, @JsonProperty("material") String material, @JsonProperty("itemsBase64") String itemsBase64) {
        // The decoded items are copied into an ArrayList so they can be changed later; List.of
        // throws NullPointerException on a null entry.
        this(name, description, lootTableId, material, new ArrayList<>(List.of(ItemStackParser.fromBase64(itemsBase64))));
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLootTableId() {
        return lootTableId;
    }

    public String getMaterial() {
        return material;
    }

    /**
     * As a public getter, Jackson writes this as the itemsBase64 property, which the creator above
     * reads back.
     */
    public String getItemsBase64() {
        return ItemStackParser.toBase64(tableItems.toArray(new ItemStack[0]));
    }

    /**
     * Returns the live list, so changes made through it alter this table.
     */
    @JsonIgnore
    public List<ItemStack> getItems() {
        return tableItems;
    }

    /**
     * A read-only view that still shows later changes made through getItems.
     */
    @JsonIgnore
    public List<ItemStack> getContents() {
        return Collections.unmodifiableList(tableItems);
    }
}
