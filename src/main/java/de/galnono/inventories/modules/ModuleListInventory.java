/*
 * Lists every module from the module manager in a 27-slot "Modules" menu and opens a module's
 * detail menu when its item is left-clicked. getConfig puts one item per module at the slot equal
 * to its list index, tagging it with the module's plugin name. handleSlotLeftClick reads that tag
 * back, looks the module up by name, and hands it to the navigation registry for the
 * module-details path. With no modules, a single placeholder fills the middle slot instead.
 */
package de.galnono.inventories.modules;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.interfaces.IModuleManager;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class ModuleListInventory extends BasicNavigableInventory {

    private final IModuleManager moduleManager;
    private final Inventory inv;
    private InventoryConfig inventoryConfig;

    /**
     * Identifier shared by every module item; the plugin name stored in the item's data tells them
     * apart.
     */
    private static final String MODULE = "core-module";

    @Inject
    public ModuleListInventory(NavigationRegistry navigationRegistry, IModuleManager moduleManager, ISillyCore sillyCore) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.moduleManager = moduleManager;
        this.inv = Bukkit.createInventory(this, 27, Component.text("Modules"));
        // Built in the constructor so inventoryConfig is set before any click is handled.
        getConfig(true).applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        String modelId = inventoryConfig.getIdentifier(e.getCurrentItem());
        ItemStackBuilder content = ItemStackBuilder.raw(e.getCurrentItem());
        // Any other identifier, such as the "empty" placeholder, is ignored after the click is
        // cancelled.
        if (!modelId.equals(MODULE)) {
            return;
        }
        String pluginName = content.getPersistentData(NamespacedKeys.PLUGIN_REPRESENTATION, PersistentDataType.STRING);
        ISillyModule module = moduleManager.getModule(pluginName);
        // A name the manager no longer resolves ends the click silently, with no sound.
        if (module == null) {
            return;
        }
        SoundLibrary.INVENTORY_CLICK.playSound(player);
        // The module is passed along so the details menu is built for this one module.
        navigationRegistry.navigate(plugin, InventoryPath.MODULE_DETAILS.getPath(), player, module);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        if (inventoryConfig == null || force) {
            inventoryConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            List<ISillyModule> modules = moduleManager.getModules();
            // The placeholder at slot 13 sits in the middle of the three 9-slot rows; returning
            // here skips the loop.
            if (modules.isEmpty()) {
                ItemStackBuilder emptyItem = HeadsLibrary.YELLOW_EXCLAMATION_MARK.getStack().setDisplayName(Component.text("No modules Installed")).setLore(Component.text("If you installed a module, the plugin will be listed here."));
                inventoryConfig.addContent(emptyItem, "empty", 13);
                return inventoryConfig;
            }

            for (int i = 0; i < modules.size(); i++) {
                ISillyModule module = modules.get(i);
                // The tag goes on a builder made by ItemStackBuilder.clone rather than straight
                // onto the module's own representation item.
                ItemStackBuilder rItem = ItemStackBuilder.clone(module.getRepresentationItem());
                rItem.setPersistentData(NamespacedKeys.PLUGIN_REPRESENTATION, PersistentDataType.STRING, module.getJavaPlugin().getName());
                // Slot equals list index, e.g. the third module from getModules lands in slot 2.
                inventoryConfig.addContent(rItem, MODULE, i);
            }
        }
        return inventoryConfig;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.MODULE_LIST.getPath();
    }
}
