// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * An item's name, lore, flags, glint and persistent data.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private Boolean enchantmentGlintOverride;
    private PersistentDataContainer persistentDataContainer = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void addItemFlags(ItemFlag... flags) {
        itemFlags.addAll(List.of(flags));
    }

    public Set<ItemFlag> getItemFlags() {
        return Set.copyOf(itemFlags);
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        enchantmentGlintOverride = override;
    }

    public Boolean getEnchantmentGlintOverride() {
        return enchantmentGlintOverride;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore();
            copy.itemFlags = itemFlags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(itemFlags);
            copy.persistentDataContainer = new PersistentDataContainer();
            copy.persistentDataContainer.getValues().putAll(persistentDataContainer.getValues());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
