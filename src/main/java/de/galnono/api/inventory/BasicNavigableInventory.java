/*
 * A menu inventory that can be a navigation target. execute opens it for the player and returns
 * the instance's navigation future, which completes when the player closes the menu.
 */
package de.galnono.api.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.plugin.Plugin;

public abstract class BasicNavigableInventory extends IInventory implements Navigable {

    protected final NavigationRegistry navigationRegistry;

    public BasicNavigableInventory(NavigationRegistry navigationRegistry, Plugin plugin) {
        super(plugin);
        this.navigationRegistry = navigationRegistry;
    }

    @Override
    public WrappedNavigationFuture execute(Player player) {
        showPlayer(player);
        return navigationFuture;
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only a close by the player completes the future. Closes for any other reason leave
        // chained actions waiting.
        if (e.getReason() == InventoryCloseEvent.Reason.PLAYER) {
            navigationFuture.complete(null);
        }
    }

    public abstract String getInventoryPath();
}
