/*
 * Abstract navigable inventory that also keeps an InventoryFactory, which subclasses can use to
 * create further inventories; it is set in the constructor and exposed through a getter.
 */
package de.galnono.inventories;

import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.guice.factories.InventoryFactory;

import org.bukkit.plugin.Plugin;

public abstract class InventoryFactoryable extends BasicNavigableInventory {

    /**
     * Protected and not final, so subclasses can read or replace it directly.
     */
    protected InventoryFactory inventoryFactory;

    public InventoryFactoryable(InventoryFactory inventoryFactory, NavigationRegistry navigationRegistry, Plugin plugin) {
        super(navigationRegistry, plugin);
        this.inventoryFactory = inventoryFactory;
    }

    public InventoryFactory getInventoryFactory() {
        return inventoryFactory;
    }
}
