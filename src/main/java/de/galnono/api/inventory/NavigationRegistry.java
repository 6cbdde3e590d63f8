package de.galnono.api.inventory;

import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Maps identifiers to navigable factories, either plain suppliers or functions taking scope data
 * of a given class.
 */
public interface NavigationRegistry {
    /**
     * Registers a navigable with the given identifier.
     *
     * @param plugin     the plugin registering the navigable
     * @param identifier the unique identifier for the navigable
     * @param navigable  the supplier that provides the navigable instance
     */
    void register(Plugin plugin, String identifier, Supplier<Navigable> navigable);

    /**
     * Registers a navigable with the given identifier and scope class.
     *
     * @param plugin     the plugin registering the navigable
     * @param identifier the unique identifier for the navigable
     * @param scopeClass the class that defines the scope of the navigable
     * @param navigable  the function that creates a navigable from the provided scope
     * @param <T>        the type of the scope class
     */
    <T> void register(Plugin plugin, String identifier, Class<T> scopeClass, java.util.function.Function<T, Navigable> navigable);

    /**
     * Navigates to the navigable with the given identifier for the specified player.
     *
     * @param plugin     the plugin registering the navigable
     * @param identifier the unique identifier for the navigable to navigate to
     * @param player     the player to navigate for
     */
    void navigate(Plugin plugin, String identifier, Player player);

    /**
     * Navigates to the navigable with the given identifier for the specified player.
     *
     * @param identifier the unique identifier for the navigable to navigate to
     * @param player     the player to navigate for
     */
    void navigate(String identifier, Player player);

    /**
     * Navigates to the navigable with the given identifier and scope for the specified player.
     *
     * @param identifier the unique identifier for the navigable to navigate to
     * @param player     the player to navigate for
     * @param data       the data used to create the navigable
     * @param <T>        the type of the data
     */
    <T> void navigate(String identifier, Player player, T data);

    /**
     * Navigates to the navigable with the given identifier and scope for the specified player.
     *
     * @param plugin     the plugin registering the navigable
     * @param identifier the unique identifier for the navigable to navigate to
     * @param player     the player to navigate for
     * @param data       the data used to create the navigable
     * @param <T>        the type of the data
     */
    <T> void navigate(Plugin plugin, String identifier, Player player, T data);

    /**
     * Drops the recorded navigation history for the player.
     */
    void clearHistory(Player player);
}
