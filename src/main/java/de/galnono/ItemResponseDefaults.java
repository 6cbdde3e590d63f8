/*
 * Builds a two-item yes/no choice for a player item-response builder. Each call creates a green
 * check head tagged "true" and a red cross head tagged "false" in persistent data, puts both in
 * the hotbar and accepts only items whose tag is one of those values. defaultYesNoBuilder returns
 * the configured builder for the caller to extend, while requestYesNo also starts the request and
 * maps the chosen item to a boolean.
 */
package de.galnono;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.IPlayerItemResponseBuilder;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.constants.NamespacedKeys;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class ItemResponseDefaults {
    public static IPlayerItemResponseBuilder defaultYesNoBuilder(IPlayerItemResponseBuilder builder) {
        // The string stored under the inventory value key is what the predicate and the result
        // mapping read back; the display name plays no part in matching.
        ItemStack yesItem = HeadsLibrary.GREEN_CHECK_MARK.getStack()
                .setDisplayName(Component.text("Yes", ColorPalette.COLOR_GREEN))
                .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, "true")
                .build();
        ItemStack noItem = HeadsLibrary.RED_CROSS.getStack()
                .setDisplayName(Component.text("No", ColorPalette.COLOR_RED))
                .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, "false")
                .build();

        return builder
                .withHotbarSlots(List.of(yesItem, noItem))
                .withPredicate(item -> {
                    String identifier = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                    return "true".equals(identifier) || "false".equals(identifier);
                });
    }

    public static CompletableFuture<Boolean> requestYesNo(IPlayerItemResponseBuilder builder) {
        ItemStack yesItem = HeadsLibrary.GREEN_CHECK_MARK.getStack()
                .setDisplayName(Component.text("Yes", ColorPalette.COLOR_GREEN))
                .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, "true")
                .build();
        ItemStack noItem = HeadsLibrary.RED_CROSS.getStack()
                .setDisplayName(Component.text("No", ColorPalette.COLOR_RED))
                .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, "false")
                .build();

        return builder
                .withHotbarSlots(List.of(yesItem, noItem))
                .withPredicate(item -> {
                    String identifier = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                    return "true".equals(identifier) || "false".equals(identifier);
                })
                .requestUserInput()
                .thenApply(item -> {
                    String identifier = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                    return identifier.equals("true");
                });
    }
}
