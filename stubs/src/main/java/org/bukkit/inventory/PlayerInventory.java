// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

/**
 * A player's own inventory: slots 0-8 are the hotbar, 0-35 the storage, 36-40 armour and off hand.
 */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, Component.text(owner.getName()));
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), 36);
    }

    @Override
    public void setStorageContents(ItemStack[] contents) {
        if (contents.length > 36) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected 36 or less");
        }
        for (int i = 0; i < 36; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void setHeldItemSlot(int slot) {
        // Any slot is kept here; Paper throws for a slot outside 0-8.
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item == null ? ItemStack.empty() : item;
    }
}
