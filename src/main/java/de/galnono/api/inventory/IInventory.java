/*
 * Base for menu inventories that act as their own InventoryHolder. Subclasses build the config and
 * handle left clicks. By default, right and generic clicks go to the left-click handler, and item
 * moves and drags are cancelled. Each instance owns one navigation future, which showPlayer
 * returns after opening the inventory. Callers chain actions on it, and once it is completed those
 * actions run through the server scheduler.
 */
package de.galnono.api.inventory;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

public abstract class IInventory implements InventoryHolder {

    protected final WrappedNavigationFuture navigationFuture;

    protected final Plugin plugin;

    protected IInventory(Plugin plugin) {
        navigationFuture = new WrappedNavigationFuture(plugin);
        this.plugin = plugin;
    }

    public final InventoryConfig getConfig() {
        return getConfig(false);
    }

    public abstract void handleSlotLeftClick(InventoryClickEvent e);

    public void handleSlotRightClick(InventoryClickEvent e) {
        handleSlotLeftClick(e);
    }

    public void handleOutsideClick(InventoryClickEvent e) {

    }

    /**
     * Generic clicks fall through to the left-click handler unless a subclass overrides this.
     */
    public void handleSlotClick(InventoryClickEvent event) {
        handleSlotLeftClick(event);
    }

    /**
     * Moves are cancelled by default, so automatic transfers such as hoppers cannot pull menu
     * items out.
     */
    public void handleItemMove(InventoryMoveItemEvent e) {
        e.setCancelled(true);
    }

    public void handleClose(InventoryCloseEvent e) {

    }

    /**
     * Every call returns the same future, so once it has completed, actions chained by later
     * callers are scheduled right away.
     */
    public WrappedNavigationFuture showPlayer(Player player) {
        player.openInventory(getInventory());
        return navigationFuture;
    }

    public static void playSound(Player player, Sound sound, float volume, float pitch) {
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    public abstract InventoryConfig getConfig(boolean forceRegenerate);

    public void handleItemDrag(InventoryDragEvent event) {
        event.setCancelled(true);
    }

    public static class WrappedNavigationFuture {

        CompletableFuture<Void> navigationFuture = new CompletableFuture<>();
        private final Plugin plugin;

        public WrappedNavigationFuture(Plugin plugin) {
            this.plugin = plugin;
        }

        /**
         * The action goes to the scheduler instead of running on the completing thread, so it
         * always executes on the main server thread.
         */
        public CompletableFuture<Void> thenAccept(Runnable action) {
            return navigationFuture.thenAccept(v -> Bukkit.getScheduler().runTask(plugin, action));
        }

        /**
         * Returns true only for the call that first completes the future; later calls change
         * nothing.
         */
        public boolean complete(Void value) {
            return navigationFuture.complete(value);
        }
    }
}
