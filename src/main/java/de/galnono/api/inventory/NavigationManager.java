/*
 * Registers inventory factories under a plugin and a path, one form taking typed data. It then
 * opens them for a player by path, with or without the plugin and data.
 */
package de.galnono.api.inventory;

import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface NavigationManager {

    void register(Plugin plugin, String path, Supplier<Navigable> inventoryMapper);

    <T> void register(Plugin plugin, String path, Class<T> type, Function<T, Navigable> function);

    void navigate(Plugin plugin, String path, Player p);

    void navigate(String path, Player p);

    <T> void navigate(String path, Player p, T data);

    <T> void navigate(Plugin plugin, String path, Player p, T data);
}
