/*
 * Gives callers access to shared services (module management, inventory navigation, core actions,
 * loot tables) and to the Bukkit Plugin instance.
 */
package de.galnono.api.core;

import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.managers.LootTableManagerAPI;

import org.bukkit.plugin.Plugin;

public interface ISillyCore {
    IModuleManagerApi getModuleManager();

    NavigationManager getNavigationManager();

    ICoreActions getCoreActions();

    Plugin getPlugin();

    LootTableManagerAPI getLootTableManager();
}
