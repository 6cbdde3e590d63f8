/*
 * Shows one item for each plugin that has registered phase actions, and opens the
 * configurable-action list for the clicked plugin. getConfig walks
 * PhaseActionRegistry.getAllPhaseActions, takes an icon from the module manager or from the core,
 * and stores the plugin's name under ITEM_DATA_TRANSFER. handleSlotLeftClick turns that name back
 * into a loaded plugin and passes it as the navigation context, where it becomes the target plugin
 * of the action list inventory.
 */
package de.galnono.inventories;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.interfaces.IModuleManager;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class ConfigurableActionModulesInventory extends BasicNavigableInventory {

    private InventoryConfig conf;
    private final Inventory inv;
    private final ISillyCore sillyCore;
    private final PhaseActionRegistry phaseActionRegistry;
    private final IModuleManager moduleManager;

    private static final String PLUGIN = "plugin";

    @Inject
    public ConfigurableActionModulesInventory(NavigationRegistry navigationRegistry, Plugin plugin, ISillyCore sillyCore, PhaseActionRegistry phaseActionRegistry, IModuleManager moduleManager) {
        super(navigationRegistry, plugin);
        this.inv = Bukkit.createInventory(this, 27, Component.text("Configurable Modules"));
        this.sillyCore = sillyCore;
        this.phaseActionRegistry = phaseActionRegistry;
        this.moduleManager = moduleManager;
        // Called after the fields are set, since building the config reads the registry, the
        // module manager and the core.
        getConfig(true).applyTo(inv);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.CONFIGURABLE_ACTION_MODULES.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled so the clicked display item stays in the chest.
        e.setCancelled(true);
        String identifier = conf.getIdentifier(e.getCurrentItem());
        switch (identifier) {
            case PLUGIN -> {
                String pluginName = ItemStackBuilder.clone(e.getCurrentItem()).getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
                // Items without the name tag are ignored silently.
                if (pluginName == null) return;
                Plugin modulePlugin = Bukkit.getPluginManager().getPlugin(pluginName);
                // Names the plugin manager no longer knows are ignored as well.
                if (modulePlugin == null) return;
                // The Plugin object itself is the navigation context; the action list inventory
                // receives a Plugin through assisted injection.
                navigationRegistry.navigate(plugin, InventoryPath.CONFIGURABLE_ACTION_LIST.getPath(), (Player) e.getWhoClicked(), modulePlugin);
            }
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (forceRecreate || conf == null) {
            conf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            Map<Plugin, Map<String, PhaseActionRegistryEntry<?, ?>>> actions = phaseActionRegistry.getAllPhaseActions();
            // The keys are copied into a list once so that index i is also the slot number; their
            // order is the map's key iteration order.
            List<Plugin> plugins = actions.keySet().stream().toList();
            for (int i = 0; i < actions.size(); i++) {
                // Plugins are matched to modules by plugin name.
                ISillyModule module = moduleManager.getModule(plugins.get(i).getName());
                // The plugin that owns this inventory has no module entry, so it is shown with the
                // core's representation item instead.
                if (module == null && plugins.get(i).equals(plugin)) {
                    conf.addContent(sillyCore.repesentationItem()
                            .setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, plugin.getName()), PLUGIN, i);
                } else if (module != null) {
                    // Module icons are cloned before tagging. A plugin that is neither a module
                    // nor the owning plugin falls through both branches and leaves slot i empty.
                    conf.addContent(ItemStackBuilder.clone(module.getRepresentationItem())
                            .hideAttributes()
                            .setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, module.getJavaPlugin().getName()), PLUGIN, i);
                }
            }
        }
        return conf;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }
}
