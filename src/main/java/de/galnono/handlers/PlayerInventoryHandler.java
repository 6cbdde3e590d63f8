/*
 * Routes Bukkit inventory events to the holder of the involved inventory whenever that holder
 * implements IInventory, so each custom menu handles its own clicks, moves, drags and closing.
 * Clicks, drags and closes are matched through the view's top inventory, while item moves are
 * matched through the initiating inventory first and the destination second. Events whose
 * inventories have no such holder are ignored.
 */
package de.galnono.handlers;

import com.google.inject.Singleton;

import de.galnono.api.inventory.IInventory;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.ItemStack;

@Singleton
public class PlayerInventoryHandler implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof IInventory inventory)) return;

        //If the inventory is different from the top inventory
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            //Call the outside click handler
            inventory.handleOutsideClick(event);
            // Returning here keeps the slot click handlers below from also firing for the same
            // outside click.
            return;
        }

        switch (event.getClick()) {
            case LEFT, SHIFT_LEFT -> {
                inventory.handleSlotLeftClick(event);

                //Check the clicked item
                ItemStack item = event.getCurrentItem();
                if (item == null) return;
            }
            case RIGHT, SHIFT_RIGHT -> {
                inventory.handleSlotRightClick(event);
            }
            // Every other click type, such as middle clicks, number keys or drops, goes to the
            // generic handler.
            default -> {
                inventory.handleSlotClick(event);
            }
        }
    }

    @EventHandler
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // The initiator wins, so when both inventories are menus only the initiator's handler
        // runs, once.
        if (event.getInitiator().getHolder() instanceof IInventory inventory) {
            inventory.handleItemMove(event);
        } else if (event.getDestination().getHolder() instanceof IInventory inventory) {
            inventory.handleItemMove(event);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof IInventory inventory) {
            inventory.handleItemDrag(event);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof IInventory inventory) {
            inventory.handleClose(event);
        }
    }
}
