/*
 * Holds a menu layout keyed by a NamespacedKey. Each added content stamps its identifier into its
 * item's persistent data under that key, so clicked items can later be mapped back through
 * getIdentifier and getByIdentifier. applyTo fills the chosen slots with a black glass filler and
 * then lays every content over them in insertion order. Where the player lacks permission, it
 * swaps in a replacement or a denied marker. An optional nested config does the same for the
 * player's own 36 storage slots. The original items are saved per player in a static map until
 * restorePlayerInventory puts them back.
 */
package de.galnono.api.inventory;

import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.ItemStackParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class InventoryConfig {

    private final NamespacedKey key;
    private final List<InventoryContent> contents = new ArrayList<>();
    /**
     * Filler item placed into every chosen slot before contents are applied, and returned by
     * getByIdentifier when nothing matches.
     */
    private final InventoryContent NONE;
    /**
     * Static, so saved inventories are shared by all configs and keyed only by player UUID; a
     * player holds at most one snapshot at a time.
     */
    private static final Map<UUID, String> playerInventories = new HashMap<>();
    /**
     * Null unless the constructor was asked for a player inventory; in that case
     * applyToPlayerInventory does nothing.
     */
    private InventoryConfig playerInventoryConfig;

    public InventoryConfig(NamespacedKey identifierKey) {
        key = identifierKey;
        NONE = new InventoryContent(ItemStackBuilder.fromMaterial(Material.BLACK_STAINED_GLASS_PANE).setDisplayName(Component.text(" ")), "none");
        // The stored builder is tagged directly rather than a copy, so filler items report "none"
        // from getIdentifier, just like empty slots.
        NONE.getBuilder(false).setPersistentData(identifierKey, org.bukkit.persistence.PersistentDataType.STRING, "none");
    }

    public InventoryConfig(NamespacedKey identifierKey, boolean hasPlayerInventory) {
        this(identifierKey);
        if (hasPlayerInventory) {
            playerInventoryConfig = new InventoryConfig(identifierKey);
        }
    }

    public void addContent(ItemStackBuilder builder, String identifier, String slotPattern) {
        addContent(builder, identifier, (String[]) null, InventoryContent.parseSlots(slotPattern));
    }

    public void addContent(ItemStackBuilder builder, String identifier, int... slots) {
        addContent(builder, identifier, (String[]) null, slots);
    }

    public void addContent(ItemStackBuilder builder, String identifier, String permission, String slotPattern) {
        addContent(builder, identifier, new String[]{permission}, InventoryContent.parseSlots(slotPattern));
    }

    public void addContent(ItemStackBuilder builder, String identifier, String permission, int... slots) {
        addContent(builder, identifier, new String[]{permission}, slots);
    }

    /**
     * A null permissions array means the content is shown to everyone.
     */
    public void addContent(ItemStackBuilder builder, String identifier, String[] permissions, int... slots) {
        builder.setPersistentData(key, org.bukkit.persistence.PersistentDataType.STRING, identifier);
        contents.add(new InventoryContent(builder, identifier, permissions, key, null, slots));
    }

    public void addContent(ItemStackBuilder builder, String identifier, String permission, InventoryContent replace, int... slots) {
        addContent(builder, identifier, new String[]{permission}, replace, slots);
    }

    public void addContent(ItemStackBuilder builder, String identifier, String[] permissions, InventoryContent replace, int... slots) {
        builder.setPersistentData(key, org.bukkit.persistence.PersistentDataType.STRING, identifier);
        contents.add(new InventoryContent(builder, identifier, permissions, key, replace, slots));
    }

    public void applyTo(Inventory inventory) {
        applyTo(inventory, IntStream.range(0, inventory.getSize()).toArray(), null);
    }

    public void applyTo(Inventory inventory, @Nullable Player player) {
        applyTo(inventory, IntStream.range(0, inventory.getSize()).toArray(), player);
    }

    /**
     * Only the listed slots are reset to the filler. Each content still writes to all of its own
     * slots that fit the inventory, whether listed or not.
     */
    public void applyTo(Inventory inventory, int[] slots, @Nullable Player player) {
        for (int slot : slots) {
            inventory.setItem(slot, NONE.getBuilder().build());
        }
        // Later contents overwrite earlier ones in shared slots; for example, a content on slot 4
        // added after one on 0-8 wins slot 4.
        for (InventoryContent content : contents) {
            boolean hasPermission = true;
            String[] perms = content.getPermissions();
            // No permissions, or an empty array, means allowed. With permissions, a null player is
            // denied; otherwise any one matching permission is enough.
            if (perms != null && perms.length > 0) {
                if (player == null) {
                    hasPermission = false;
                } else {
                    hasPermission = Arrays.stream(perms).anyMatch(player::hasPermission);
                }
            }
            content.applyPermissionDependent(inventory, hasPermission);
        }
    }

    public void applyToPlayerInventory(Player player) {
        if (playerInventoryConfig == null) return;
        ItemStack[] playerContents = player.getInventory().getStorageContents();
        // computeIfAbsent keeps the first snapshot, so applying twice before a restore does not
        // replace the player's real items with menu items.
        playerInventories.computeIfAbsent(player.getUniqueId(), k -> ItemStackParser.toBase64(playerContents));
        // Slots 0 to 35 are the storage slots, hotbar included, so the filler covers all of them
        // before contents are laid over.
        playerInventoryConfig.applyTo(player.getInventory(), IntStream.range(0, 36).toArray(), player);
    }

    public void restorePlayerInventory(Player player) {
        // Removing the entry makes a second restore a no-op and lets the next
        // applyToPlayerInventory take a fresh snapshot.
        String base64 = playerInventories.remove(player.getUniqueId());
        if (base64 != null) {
            ItemStack[] playerContents = ItemStackParser.fromBase64(base64);
            player.getInventory().setStorageContents(playerContents);
        }
    }

    public String getIdentifier(@Nullable ItemStack itemStack) {
        // Null and air both map to "none", the same identifier the filler carries.
        if (itemStack == null || itemStack.getType() == Material.AIR) return "none";
        ItemStackBuilder builder = ItemStackBuilder.clone(itemStack);
        return builder.getPersistentData(key, org.bukkit.persistence.PersistentDataType.STRING);
    }

    public InventoryContent getByIdentifier(String identifier) {
        // Returns the first matching content in insertion order; an unknown identifier yields the
        // filler instead of null.
        return contents.stream().filter(content -> content.matchesIdentifier(identifier)).findFirst().orElse(NONE);
    }

    public InventoryConfig getPlayerInventoryConfig() {
        return playerInventoryConfig;
    }
}
