// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A stack of one material with its meta. Stacks are saved as bytes (a JSON array) by
 * {@link #serializeItemsAsBytes(ItemStack[])}.
 */
public class ItemStack implements Cloneable {
    private static final GsonComponentSerializer GSON = GsonComponentSerializer.gson();

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * A copy of the meta, of the kind the material has; null for air.
     */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta != null ? meta.clone() : newMeta(type);
    }

    /**
     * Always returns true and stores any kind of meta, unlike the server, which returns false when
     * the meta cannot be applied to the stack's material.
     */
    public boolean setItemMeta(ItemMeta newMeta) {
        meta = newMeta == null ? null : newMeta.clone();
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return meta != null ? meta.getPersistentDataContainer() : new PersistentDataContainer();
    }

    /**
     * The name shown when the stack is named in chat: its display name (or material) in brackets.
     */
    public Component displayName() {
        // The enum name of the material stands in for the translated item name that Paper shows,
        // and no hover text or rarity colour is added.
        Component name = meta != null && meta.displayName() != null ? meta.displayName() : Component.text(type.name());
        return Component.text("[").append(name).append(Component.text("]"));
    }

    public List<Component> lore() {
        return meta == null ? null : meta.lore();
    }

    private static ItemMeta newMeta(Material type) {
        // Only player heads and the two book materials get a special meta kind here, while Paper
        // gives many more materials their own meta class.
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case WRITTEN_BOOK, WRITABLE_BOOK -> new BookMeta();
            default -> new ItemMeta();
        };
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && toJson(this).equals(toJson(other));
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }

    /**
     * Writes a UTF-8 JSON array, with null for each null or empty slot, unlike Paper, which writes
     * the stacks as NBT bytes, so the two byte formats differ.
     */
    public static byte[] serializeItemsAsBytes(ItemStack[] items) {
        JsonArray array = new JsonArray();
        for (ItemStack item : items) {
            array.add(item == null || item.isEmpty() ? JsonNull.INSTANCE : toJson(item));
        }
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads what {@link #serializeItemsAsBytes(ItemStack[])} wrote; an empty slot comes back as an empty stack.
     */
    public static ItemStack[] deserializeItemsFromBytes(byte[] bytes) {
        JsonArray array = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray();
        ItemStack[] items = new ItemStack[array.size()];
        for (int i = 0; i < items.length; i++) {
            JsonElement element = array.get(i);
            items[i] = element.isJsonNull() ? empty() : fromJson(element.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject toJson(ItemStack item) {
        JsonObject json = new JsonObject();
        json.addProperty("type", item.type.name());
        json.addProperty("amount", item.amount);
        ItemMeta meta = item.meta;
        if (meta == null) {
            return json;
        }
        JsonObject m = new JsonObject();
        if (meta.displayName() != null) {
            m.add("name", GSON.serializeToTree(meta.displayName()));
        }
        if (meta.lore() != null) {
            JsonArray lore = new JsonArray();
            meta.lore().forEach(line -> lore.add(GSON.serializeToTree(line)));
            m.add("lore", lore);
        }
        JsonArray flags = new JsonArray();
        meta.getItemFlags().stream().sorted().forEach(flag -> flags.add(flag.name()));
        m.add("flags", flags);
        if (meta.getEnchantmentGlintOverride() != null) {
            m.addProperty("glint", meta.getEnchantmentGlintOverride());
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<NamespacedKey, Object> entry : meta.getPersistentDataContainer().getValues().entrySet()) {
            JsonObject value = new JsonObject();
            value.addProperty(entry.getValue() instanceof Integer ? "int" : "string", String.valueOf(entry.getValue()));
            data.add(entry.getKey().toString(), value);
        }
        m.add("data", data);
        if (meta instanceof SkullMeta skull && skull.getPlayerProfile() != null) {
            JsonObject profile = new JsonObject();
            profile.addProperty("id", skull.getPlayerProfile().getId().toString());
            skull.getPlayerProfile().getProperties().forEach(p -> profile.addProperty(p.getName(), p.getValue()));
            m.add("profile", profile);
        }
        if (meta instanceof BookMeta book) {
            JsonArray pages = new JsonArray();
            book.pages().forEach(page -> pages.add(GSON.serializeToTree(page)));
            m.add("pages", pages);
            m.addProperty("title", book.getTitle());
            m.addProperty("author", book.getAuthor());
        }
        json.add("meta", m);
        return json;
    }

    private static ItemStack fromJson(JsonObject json) {
        ItemStack item = new ItemStack(Material.valueOf(json.get("type").getAsString()), json.get("amount").getAsInt());
        if (!json.has("meta")) {
            return item;
        }
        JsonObject m = json.getAsJsonObject("meta");
        ItemMeta meta = newMeta(item.type);
        if (m.has("name")) {
            meta.displayName(GSON.deserializeFromTree(m.get("name")));
        }
        if (m.has("lore")) {
            meta.lore(m.getAsJsonArray("lore").asList().stream().map(GSON::deserializeFromTree).toList());
        }
        m.getAsJsonArray("flags").forEach(flag -> meta.addItemFlags(ItemFlag.valueOf(flag.getAsString())));
        if (m.has("glint")) {
            meta.setEnchantmentGlintOverride(m.get("glint").getAsBoolean());
        }
        for (Map.Entry<String, JsonElement> entry : m.getAsJsonObject("data").entrySet()) {
            String[] key = entry.getKey().split(":", 2);
            JsonObject value = entry.getValue().getAsJsonObject();
            Object raw = value.has("int") ? (Object) value.get("int").getAsInt() : value.get("string").getAsString();
            meta.getPersistentDataContainer().getValues().put(new NamespacedKey(key[0], key[1]), raw);
        }
        if (meta instanceof SkullMeta skull && m.has("profile")) {
            JsonObject p = m.getAsJsonObject("profile");
            PlayerProfile profile = new PlayerProfile(java.util.UUID.fromString(p.get("id").getAsString()));
            p.entrySet().stream().filter(e -> !e.getKey().equals("id"))
                    .forEach(e -> profile.setProperty(new ProfileProperty(e.getKey(), e.getValue().getAsString())));
            skull.setPlayerProfile(profile);
        }
        if (meta instanceof BookMeta book) {
            book.pages(m.getAsJsonArray("pages").asList().stream().map(GSON::deserializeFromTree).toList());
            book.setTitle(m.has("title") && !m.get("title").isJsonNull() ? m.get("title").getAsString() : null);
            book.setAuthor(m.has("author") && !m.get("author").isJsonNull() ? m.get("author").getAsString() : null);
        }
        item.meta = meta;
        return item;
    }
}
