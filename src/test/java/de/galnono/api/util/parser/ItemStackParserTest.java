package de.galnono.api.util.parser;

import de.galnono.api.util.ItemStackBuilder;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ItemStackParserTest {

    private static final NamespacedKey KEY = new NamespacedKey("sillycore", "x");

    @Test
    void base64RoundTripKeepsItemsAndEmptySlots() {
        ItemStack named = ItemStackBuilder.fromMaterial(Material.DIAMOND_SWORD)
                .setDisplayName(Component.text("Blade"))
                .setLore(Component.text("first"), Component.text("second"))
                .setPersistentData(KEY, PersistentDataType.STRING, "value")
                .build();
        ItemStack counted = ItemStackBuilder.fromMaterial(Material.GOLDEN_APPLE)
                .setAmount(5)
                .setPersistentData(KEY, PersistentDataType.INTEGER, 7)
                .build();

        ItemStack[] restored = ItemStackParser.fromBase64(ItemStackParser.toBase64(new ItemStack[]{named, null, counted, ItemStack.empty()}));

        assertEquals(4, restored.length);
        assertEquals(named, restored[0]);
        assertEquals("value", ItemStackBuilder.raw(restored[0]).getPersistentData(KEY, PersistentDataType.STRING));
        assertTrue(restored[1].isEmpty());
        assertEquals(counted, restored[2]);
        assertTrue(restored[3].isEmpty());
    }

    @Test
    void nullOrEmptyTextGivesEmptyArray() {
        assertEquals(0, ItemStackParser.fromBase64(null).length);
        assertEquals(0, ItemStackParser.fromBase64("").length);
    }
}
