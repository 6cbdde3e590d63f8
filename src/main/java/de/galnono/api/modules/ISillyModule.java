package de.galnono.api.modules;

import de.galnono.api.core.SillyCoreAPI;
import de.galnono.api.inventory.IInventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * The ISillyModule interface represents a module for the SillyCore plugin.
 * Modules implementing this interface can register themselves to the
 * SillyCoreAPI, define their description and manage their own resources.
 */
public interface ISillyModule {

    /**
     * Registers this module to the given SillyCoreAPI instance.
     *
     * @param api the SillyCoreAPI instance to register the module to
     */
    void registerModule(SillyCoreAPI api);

    /**
     * Disables this module.
     */
    void disableModule();

    /**
     * Enables this module.
     */
    void enableModule();

    /**
     * Gets the representation item of the module.
     *
     * @return an ItemStack that represents the module
     */
    ItemStack getRepresentationItem();

    /**
     * Gets the settings inventory for this module.
     *
     * @return an Inventory, or null if the module has none
     */
    @Nullable
    IInventory getSettingsInventory();

    /**
     * Gets the actions that can be performed on this module.
     *
     * @return a ModuleActions instance
     */
    ModuleActions getModuleActions();

    /**
     * Gets the JavaPlugin instance associated with this module.
     *
     * @return a JavaPlugin instance
     */
    JavaPlugin getJavaPlugin();
}
