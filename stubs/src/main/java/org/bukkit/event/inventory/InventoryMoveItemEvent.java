// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Called when a block such as a hopper moves an item between inventories.
 */
public class InventoryMoveItemEvent extends org.bukkit.event.Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ItemStack item;
    private final Inventory destination;
    private final Inventory initiator;
    private boolean cancelled;

    /**
     * The source is ignored here, unlike Bukkit, which keeps it for getSource.
     */
    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, Inventory initiator) {
        this.item = item;
        this.destination = destination;
        this.initiator = initiator;
    }

    public ItemStack getItem() {
        return item;
    }

    public Inventory getDestination() {
        return destination;
    }

    public Inventory getInitiator() {
        return initiator;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
