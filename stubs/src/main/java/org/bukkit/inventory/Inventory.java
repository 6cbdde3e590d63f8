// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

/**
 * A fixed number of slots, each empty (null) or holding one stack.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    /**
     * Puts a copy of the stack into the slot, as the server does.
     */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public void setStorageContents(ItemStack[] contents) {
        setContents(contents);
    }

    /**
     * Puts each stack into the first empty slot; what finds no slot is returned by its argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        // Paper first tops up matching partial stacks and splits by max stack size; this only
        // drops whole stacks into empty slots.
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = firstEmpty();
            if (free < 0) {
                leftOver.put(i, stacks[i]);
            } else {
                setItem(free, stacks[i]);
            }
        }
        return leftOver;
    }

    public int firstEmpty() {
        for (int i = 0; i < getStorageContents().length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /**
     * Closes this inventory for everyone who has it open and says how many they were.
     */
    public int close() {
        List<HumanEntity> closing = List.copyOf(viewers);
        closing.forEach(HumanEntity::closeInventory);
        return closing.size();
    }
}
