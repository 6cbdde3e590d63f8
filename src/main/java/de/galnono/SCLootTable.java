/*
 * Holds a fixed set of loot items decoded from a Base64 string and hands them out as a Bukkit loot
 * table. The constructor decodes the items once and sorts each into a per-rarity list by the
 * rarity name stored as JSON in its persistent data. populateLoot asks each ItemRarity constant,
 * in declaration order, to draw from its own list, and fillInventory puts that result into
 * distinct random slots.
 */
package de.galnono;

import de.galnono.api.game.ISCLootTable;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.ItemStackParser;
import de.galnono.constants.NamespacedKeys;
import de.galnono.inventories.loottables.ItemRarity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class SCLootTable implements ISCLootTable {
    private final String id;
    private final ItemStack representationItem;

    /**
     * Every decoded item, including those without rarity data, so size() can exceed the total of
     * the five rarity lists.
     */
    private final List<ItemStack> items = new ArrayList<>();
    private final List<ItemStack> common = new ArrayList<>();
    private final List<ItemStack> uncommon = new ArrayList<>();
    private final List<ItemStack> rare = new ArrayList<>();
    private final List<ItemStack> epic = new ArrayList<>();
    private final List<ItemStack> legendary = new ArrayList<>();

    public SCLootTable(String lootTableBase64, ItemStack representationItem, String id) {
        this.representationItem = representationItem;
        this.id = id;

        if (lootTableBase64 != null && !lootTableBase64.isEmpty()) {
            items.addAll(Arrays.stream(ItemStackParser.fromBase64(lootTableBase64)).toList());
        }

        for (ItemStack item : items) {
            // Items without the transfer key stay in items but join no rarity list, so
            // populateLoot never yields them.
            String json = ItemStackBuilder.raw(item).getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
            if (json == null) {
                continue;
            }
            JSONObject data = new JSONObject(json);
            // valueOf throws IllegalArgumentException for a name that is not an ItemRarity
            // constant, and getString throws JSONException when the key is absent, so one such
            // item stops construction.
            ItemRarity rarity = ItemRarity.valueOf(data.getString("rarity"));
            switch (rarity) {
                case COMMON -> common.add(item);
                case UNCOMMON -> uncommon.add(item);
                case RARE -> rare.add(item);
                case EPIC -> epic.add(item);
                case LEGENDARY -> legendary.add(item);
            }
        }
    }

    public int size() {
        return items.size();
    }

    @Override
    public @NotNull Collection<ItemStack> populateLoot(@Nullable Random random, @NotNull LootContext context) {
        if (random == null) {
            random = new Random();
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemRarity rarity : ItemRarity.values()) {
            // A switch expression over an enum must cover every constant, so a new ItemRarity
            // constant needs its own list here before this compiles.
            List<ItemStack> source = switch (rarity) {
                case COMMON -> common;
                case UNCOMMON -> uncommon;
                case RARE -> rare;
                case EPIC -> epic;
                case LEGENDARY -> legendary;
            };
            stacks.addAll(rarity.populateLoot(random, source));
        }
        return stacks;
    }

    @Override
    public void fillInventory(@NotNull Inventory inventory, @Nullable Random random, @NotNull LootContext context) {
        Collection<ItemStack> loot = populateLoot(random, context);
        // Slot numbers 0 to size-1 are shuffled and one is removed per stack, so no two stacks
        // share a slot. For example, a 27-slot chest and 3 stacks fill 3 random slots. More stacks
        // than slots makes removeFirst throw NoSuchElementException.
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            slots.add(i);
        }
        Collections.shuffle(slots);
        loot.forEach(stack -> {
            int slot = slots.removeFirst();
            inventory.setItem(slot, stack);
        });
    }

    @Override
    @NotNull
    public NamespacedKey getKey() {
        // A new key is built in the plugin's namespace on each call, so the static instance must
        // already be set, and Bukkit rejects an id with characters a key does not allow.
        return new NamespacedKey(SillyCore.getInstance(), id);
    }

    @Override
    public ItemStack getRepresentationItem() {
        return representationItem;
    }

    @Override
    public String getIdentifier() {
        return id;
    }
}
