/*
 * Gives one access point to the module, loot table, phase action, navigation and core action APIs,
 * and to the owning plugin.
 */
package de.galnono.api.core;

import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.LootTableManagerAPI;
import de.galnono.api.managers.PhaseActionRegistryAPI;

import org.bukkit.plugin.Plugin;

public interface SillyCoreAPI {
    IModuleManagerApi getModuleManagerApi();

    LootTableManagerAPI getLootTableManagerApi();

    PhaseActionRegistryAPI getPhaseActionManagerApi();

    NavigationRegistry getNavigationRegistry();

    ICoreActions getCoreActions();

    Plugin getPlugin();
}
