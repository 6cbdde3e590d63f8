package de.galnono.api.util;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Mutable, fluent wrapper around one item stack. Every setter writes its change straight back into
 * the wrapped stack, so a builder made by {@link #raw(ItemStack)} edits a live item. A null stack
 * or one without meta (air) is tolerated: setters then do nothing.
 */
public class ItemStackBuilder {

    /**
     * A written book page shows at most 14 lines.
     */
    private static final int BOOK_LINES_PER_PAGE = 14;
    private static final String BOOK_TITLE = "Preview";
    private static final String BOOK_AUTHOR = "SillyCore";

    private final ItemStack stack;

    /**
     * stack may be null, and every method accepts that.
     */
    private ItemStackBuilder(ItemStack stack) {
        this.stack = stack;
    }

    /**
     * A builder over a new stack of one item of the material.
     */
    public static ItemStackBuilder fromMaterial(Material material) {
        // Amount 1.
        return new ItemStackBuilder(new ItemStack(material));
    }

    /**
     * A builder over a copy of the item, so the item itself is never changed; null gives a builder
     * over nothing.
     */
    public static ItemStackBuilder clone(ItemStack item) {
        return new ItemStackBuilder(item == null ? null : item.clone());
    }

    /**
     * A builder over the item itself: every setter changes the given instance.
     */
    public static ItemStackBuilder raw(ItemStack item) {
        return new ItemStackBuilder(item);
    }

    public ItemStackBuilder setDisplayName(Component displayName) {
        return editMeta(meta -> meta.displayName(displayName));
    }

    /**
     * The display name, or {@link Component#empty()} when none is set.
     */
    public Component getDisplayName() {
        ItemMeta meta = stack == null ? null : stack.getItemMeta();
        return meta == null || meta.displayName() == null ? Component.empty() : meta.displayName();
    }

    /**
     * Replaces the whole lore with the given lines.
     */
    public ItemStackBuilder setLore(Component... lore) {
        return setLore(Arrays.asList(lore));
    }

    /**
     * Replaces the whole lore with the given lines.
     */
    public ItemStackBuilder setLore(List<? extends Component> lore) {
        return editMeta(meta -> meta.lore(lore));
    }

    public ItemStackBuilder setAmount(int amount) {
        if (stack != null) {
            stack.setAmount(amount);
        }
        return this;
    }

    public ItemStackBuilder hideAttributes() {
        return editMeta(meta -> meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES));
    }

    /**
     * Adds the enchantment glint without adding an enchantment.
     */
    public ItemStackBuilder enchant() {
        // Forces the glint even though the item has no enchantment.
        return editMeta(meta -> meta.setEnchantmentGlintOverride(true));
    }

    /**
     * Gives a player head the skin of a base64 texture value. The profile id is derived from the
     * value, so equal textures give equal heads. Items that are not heads are left unchanged.
     */
    public ItemStackBuilder texture(String base64) {
        return editMeta(meta -> {
            if (!(meta instanceof SkullMeta skull)) return;
            // A type 3 UUID over the UTF-8 bytes, so the same texture always gives the same id. A
            // random id would make equal heads differ.
            PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)));
            // The client reads the skin from the "textures" property.
            profile.setProperty(new ProfileProperty("textures", base64));
            skull.setPlayerProfile(profile);
        });
    }

    /**
     * Fills a written book with the lines, 14 per page, and sets its title and author, without
     * which the book would be invalid. Items that are not books are left unchanged.
     */
    public ItemStackBuilder setBookContent(List<Component> lines) {
        return editMeta(meta -> {
            if (!(meta instanceof BookMeta book)) return;
            List<Component> pages = new ArrayList<>();
            // Steps of 14: 30 lines give pages of 14, 14 and 2. Math.min keeps the last subList
            // inside the list. No lines give no pages.
            for (int i = 0; i < lines.size(); i += BOOK_LINES_PER_PAGE) {
                pages.add(Component.join(JoinConfiguration.newlines(), lines.subList(i, Math.min(i + BOOK_LINES_PER_PAGE, lines.size()))));
            }
            // Replaces any pages the book had.
            book.pages(pages);
            book.setTitle(BOOK_TITLE);
            book.setAuthor(BOOK_AUTHOR);
        });
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public <P, C> ItemStackBuilder setPersistentData(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        return editMeta(meta -> {
            // type is not used when removing.
            if (value == null) {
                meta.getPersistentDataContainer().remove(key);
            } else {
                meta.getPersistentDataContainer().set(key, type, value);
            }
        });
    }

    /**
     * The value under the key, or null when the key is absent or the item has no meta.
     */
    public <P, C> C getPersistentData(NamespacedKey key, PersistentDataType<P, C> type) {
        ItemMeta meta = stack == null ? null : stack.getItemMeta();
        // A value stored under the key with a different type makes get throw rather than return
        // null.
        return meta == null ? null : meta.getPersistentDataContainer().get(key, type);
    }

    /**
     * A builder over a copy of this builder's stack, so changes to either do not reach the other.
     */
    @Override
    public ItemStackBuilder clone() {
        // Passes through the static clone, which accepts a null stack.
        return clone(stack);
    }

    /**
     * The wrapped stack itself (null if the builder wraps nothing); building again returns the
     * same instance.
     */
    public ItemStack build() {
        // Not a copy: setters called after build still change the returned item.
        return stack;
    }

    /**
     * The meta is a copy, so it is written back after the edit.
     */
    private ItemStackBuilder editMeta(Consumer<ItemMeta> edit) {
        ItemMeta meta = stack == null ? null : stack.getItemMeta();
        // With no stack or no meta (air), nothing changes and the chain goes on.
        if (meta == null) return this;
        edit.accept(meta);
        // Without this the edit stays in the copy and is lost.
        stack.setItemMeta(meta);
        return this;
    }
}
