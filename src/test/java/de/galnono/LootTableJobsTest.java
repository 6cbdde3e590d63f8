/*
 * Tests loot tables through the menus and through LootTableManagerAPI, checking both the API's
 * state and Loot-Table-Data.json in the data folder. Creating a table is a chat prompt chain,
 * where each chat line from the player answers one prompt and the ticks between answers let each
 * step be handled. The third test uses only the API and the "fixture" table from the resources,
 * while the first two work through Alice's and Bob's menus.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnono.api.managers.LootTableManagerAPI;
import de.galnono.constants.NamespacedKeys;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/**
 * Loot tables (test resources LootTableJobsTest/ hold the table "fixture": diamonds, 2 to 5, common).
 */
class LootTableJobsTest extends ServerTest {
    static LootTableManagerAPI api() {
        // The API is reached through SillyCore's singleton, so it exists only once ServerTest has
        // enabled the plugin.
        return SillyCore.getInstance().getLootTableManagerApi();
    }

    @Test
    void createsEditsAndDeletesALootTable() throws IOException {
        // The chat answers give the id, then a display name with an Adventure hex colour tag, then
        // "none". The slot check later sees only "Chest Loot", so the tag is parsed and not kept
        // as text. The five diamonds given at the start are the items that are added later.
        run("join Alice op", "Alice give DIAMOND 5", "Alice /sic", "Alice click 40", "Alice click 22", "tick",
                "Alice chat chest_loot", "tick", "Alice chat <#00ff00>Chest Loot", "tick", "Alice chat none", "tick",
                "Alice use 0", "tick 5");
        assertEquals("Chest Loot", slotName("Alice", 1));
        assertTrue(Files.readString(dataFolder.resolve("SillyCore/Loot-Table-Data.json")).contains("\"lootTableId\" : \"chest_loot\""));
        // A prompt chain that has ended leaves the chat alone.
        run("Alice chat hi there");
        // The line shows up in the console as ordinary chat, which means no prompt took it.
        assertTrue(server.getConsoleMessages().contains("<Alice> hi there"));

        // Add the player's diamonds: min goes down to 2 (right clicks), max up to 7; min can't pass max.
        run("Alice click 1", "Alice click 81", "Alice click 19 right", "Alice click 19 right", "Alice click 19 right",
                "Alice click 25", "Alice click 25", "Alice click 33", "Alice click 49", "tick");
        assertEquals("Loot Table Contents", openTitle("Alice"));
        // The change is read back through the API rather than the menu, so it has reached the
        // stored table.
        List<ItemStack> items = api().getLootTable("chest_loot").getItems();
        assertEquals(1, items.size());
        // Each table item carries its min, max and rarity as JSON under ITEM_DATA_TRANSFER in its
        // persistent data.
        assertEquals("{\"min\":2,\"max\":7,\"rarity\":\"LEGENDARY\"}",
                items.getFirst().getPersistentDataContainer().get(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING));

        // A shift click on the item's slot removes the item from the table.
        run("Alice click 0 shift");
        assertTrue(api().getLootTable("chest_loot").getItems().isEmpty());

        // Delete: "no" keeps the table, "yes" removes it from the file.
        run("Alice close", "tick", "Alice click 1 shift", "Alice use 1", "tick");
        assertTrue(received("Alice", "Deletion cancelled"));
        // "use 0" is the "yes" answer, and it removes the table from both the API and the file.
        run("Alice click 1 shift", "Alice use 0", "tick");
        assertNull(api().getLootTable("chest_loot"));
        assertFalse(Files.readString(dataFolder.resolve("SillyCore/Loot-Table-Data.json")).contains("chest_loot"));
    }

    @Test
    void refusesIdsThatAreTooLongMalformedOrTaken() {
        run("join Bob op", "Bob /sic", "Bob click 40", "Bob click 22", "tick",
                "Bob chat " + "a".repeat(31), "Bob chat Bad Id", "Bob chat fixture", "Bob chat cancel");
        List<String> got = player("Bob").getReceived();
        assertTrue(got.stream().anyMatch(m -> m.contains("Loot table id is too long!")));
        assertTrue(got.stream().anyMatch(m -> m.contains("Loot table id can only contain")));
        assertTrue(got.stream().anyMatch(m -> m.contains("Loot table id already exists!")));
    }

    @Test
    void fillsAChestWithItemsOfTheTableInTheirAmounts() {
        // An unknown id returns null from getSCLootTable.
        assertNull(api().getSCLootTable("missing"));
        Inventory chest = Bukkit.createInventory(null, 27, Component.text("Chest"));
        // The fixed seed makes the same slots get filled on every run, and the loot context is
        // built with a null location.
        api().getSCLootTable("fixture").fillInventory(chest, new Random(1), new LootContext.Builder(null).build());

        List<ItemStack> loot = Arrays.stream(chest.getContents()).filter(Objects::nonNull).toList();
        assertFalse(loot.isEmpty());
        for (ItemStack stack : loot) {
            assertEquals(Material.DIAMOND, stack.getType());
            assertTrue(stack.getAmount() >= 2 && stack.getAmount() <= 5, "amount " + stack.getAmount());
            // Generated stacks carry no ITEM_DATA_TRANSFER data, so the table's settings are not
            // copied onto the loot.
            assertNull(stack.getPersistentDataContainer().get(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING));
        }
    }
}
