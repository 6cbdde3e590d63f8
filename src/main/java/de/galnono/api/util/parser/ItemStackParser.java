package de.galnono.api.util.parser;

import java.util.Arrays;
import java.util.Base64;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.json.JSONObject;

/**
 * Turns item stacks into Base64 text and back, and takes snapshots of a player's inventory as
 * JSON. Only unchecked exceptions are thrown.
 */
public class ItemStackParser {

    private static final String CONTENTS = "contents";

    /**
     * Null elements are allowed and are saved as empty slots.
     */
    public static String toBase64(ItemStack[] items) {
        // Plain Base64, which the decoder in fromBase64 must match.
        return Base64.getEncoder().encodeToString(ItemStack.serializeItemsAsBytes(items));
    }

    /**
     * An empty array for null or "". The result holds no nulls: empty slots come back as
     * {@link ItemStack#empty()}.
     */
    public static ItemStack[] fromBase64(String base64) {
        if (base64 == null || base64.isEmpty()) return new ItemStack[0];
        // Text that is not valid Base64 throws IllegalArgumentException, which is unchecked.
        ItemStack[] items = ItemStack.deserializeItemsFromBytes(Base64.getDecoder().decode(base64));
        // Replaces nulls in place.
        Arrays.setAll(items, i -> items[i] == null ? ItemStack.empty() : items[i]);
        return items;
    }

    /**
     * A snapshot of every slot of the player's inventory, for {@link #applyPlayerInventory}.
     */
    public static JSONObject parsePlayerInventory(Player player) {
        return new JSONObject().put(CONTENTS, toBase64(player.getInventory().getContents()));
    }

    /**
     * Puts back exactly the inventory of a snapshot taken by {@link #parsePlayerInventory}.
     */
    public static void applyPlayerInventory(Player player, JSONObject inventory) {
        // A missing "contents" key throws JSONException. setContents replaces every slot, so slots
        // beyond the snapshot end up empty.
        player.getInventory().setContents(fromBase64(inventory.getString(CONTENTS)));
    }
}
