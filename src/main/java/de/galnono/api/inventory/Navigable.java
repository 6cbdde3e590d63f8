package de.galnono.api.inventory;

import org.bukkit.entity.Player;

/**
 * Anything a player can be navigated to, such as an inventory screen.
 */
public interface Navigable {
    /**
     * Executes the navigable action for the given player.
     *
     * @param player the player to execute the action on
     * @return a wrapped navigation future to track the action's completion
     */
    IInventory.WrappedNavigationFuture execute(Player player);
}
