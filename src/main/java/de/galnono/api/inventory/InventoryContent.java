/*
 * Describes one menu item: the builder to render, its identifier, its slots, and optional
 * permissions and replacement content. apply writes the built item into each slot that fits the
 * inventory. applyPermissionDependent chooses between that, the replacement, or a copy marked as
 * permission denied. parseSlots turns a text pattern into the slot array.
 */
package de.galnono.api.inventory;

import de.galnono.api.util.ItemStackBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;

public class InventoryContent {

    /**
     * Written under the key in place of the identifier on denied items, so a click handler can
     * tell a locked item from the real one.
     */
    public static final String PERMISSION_DENIED = "permission_denied";
    private final ItemStackBuilder builder;
    private final String identifier;
    private final int[] slots;
    private final String[] permissions;
    private final InventoryContent replace;
    private final NamespacedKey key;

    public InventoryContent(ItemStackBuilder builder, String identifier, String slotPattern) {
        this(builder, identifier, null, null, null, parseSlots(slotPattern));
    }

    public InventoryContent(ItemStackBuilder builder, String identifier, int... slots) {
        this(builder, identifier, null, null, null, slots);
    }

    public InventoryContent(ItemStackBuilder builder, String identifier, String[] permissions, NamespacedKey key, InventoryContent replace, int... slots) {
        this.builder = builder;
        this.identifier = identifier;
        this.permissions = permissions;
        this.key = key;
        this.replace = replace;
        this.slots = slots;
    }

    /**
     * Parts are split on ';', and a part with '-' is an inclusive range, so "0-2;8" yields [0, 1,
     * 2, 8]. Duplicates are kept, a range whose start exceeds its end adds nothing, and a
     * non-numeric part throws NumberFormatException.
     */
    public static int[] parseSlots(String slotPattern) {
        List<Integer> slots = new java.util.ArrayList<>();
        String[] parts = slotPattern.split(";");
        for (String part : parts) {
            if (part.contains("-")) {
                String[] range = part.split("-");
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                for (int i = start; i <= end; i++) {
                    slots.add(i);
                }
            } else {
                slots.add(Integer.parseInt(part));
            }
        }
        return slots.stream().mapToInt(i -> i).toArray();
    }

    public void apply(Inventory inventory) {
        for (int slot : slots) {
            // -1 acts as an end marker and returns at once, so slots listed after it are never
            // filled.
            if (slot == -1) return;
            // Slots at or past the inventory size are skipped, so the same content can be applied
            // to a smaller inventory without error.
            if (slot < inventory.getSize()) {
                inventory.setItem(slot, builder.build());
            }
        }
    }

    public void applyPermissionDependent(Inventory inventory, boolean hasPermission) {
        if (hasPermission) {
            apply(inventory);
        } else if (replace != null) {
            // The replacement is applied at its own slots, which need not match this content's
            // slots.
            replace.apply(inventory);
        } else {
            for (int slot : slots) {
                if (slot == -1) return;
                if (slot < inventory.getSize()) {
                    // The denied item looks like the permitted one, but under the key it carries
                    // PERMISSION_DENIED instead of the identifier.
                    inventory.setItem(slot, builder.clone().setPersistentData(key, org.bukkit.persistence.PersistentDataType.STRING, PERMISSION_DENIED).build());
                }
            }
        }
    }

    public boolean matchesIdentifier(String identifier) {
        return this.identifier.equals(identifier);
    }

    public ItemStackBuilder getBuilder() {
        return getBuilder(true);
    }

    /**
     * With true, a new builder is made from a freshly built item, leaving the stored builder
     * untouched. With false, the stored builder itself is returned, which InventoryConfig uses to
     * tag the filler.
     */
    public ItemStackBuilder getBuilder(boolean clone) {
        if (clone) {
            return ItemStackBuilder.clone(builder.build());
        }
        return builder;
    }

    public InventoryContent getReplace() {
        return replace;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getSlots() {
        return slots;
    }
}
