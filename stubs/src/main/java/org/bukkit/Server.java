// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The host that {@link Bukkit} hands its calls to.
 */
public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID uuid);

    Entity getEntity(UUID uuid);

    World getWorld(String name);

    World getWorld(UUID uuid);

    List<World> getWorlds();

    Inventory createInventory(InventoryHolder holder, int size, Component title);

    ScoreboardManager getScoreboardManager();

    int broadcast(Component message);

    boolean isPrimaryThread();

    PluginCommand getPluginCommand(String name);

    /**
     * Takes a player off the server, as when the player quits.
     */
    void disconnect(Player player);

    /**
     * Keeps a spawned entity so that it can be found by its id.
     */
    void addEntity(Entity entity);
}
