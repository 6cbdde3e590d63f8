/*
 * Lists every registered module in a 27-slot view and opens the per-module overview when one is
 * clicked. The constructor copies each module's representation item into the slot matching its
 * position in the module list. It stamps each item with the plugin name and a shared identifier.
 * The click handler reads both back, resolves the module by name and navigates to the module
 * overview path, passing the module along.
 */
package de.galnono.inventories.modules;

import com.google.inject.Inject;

import de.galnono.api.core.ISillyCore;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.modules.ISillyModule;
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

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
public class ModulesOverviewInventory extends BasicNavigableInventory {
    private final IModuleManager moduleManager;
    private final Inventory inv;

    /**
     * Holds only the identifier key and never receives items. It exists so that clicks can be
     * mapped back to identifiers.
     */
    private InventoryConfig inventoryConfig;

    @Inject
    public ModulesOverviewInventory(NavigationManager navigationManager, IModuleManager moduleManager, ISillyCore sillyCore) {
        super(navigationManager, sillyCore.getPlugin());
        this.moduleManager = moduleManager;
        this.inv = Bukkit.createInventory(this, 3 * 9, Component.text("Modules"));
        // Applying the config also creates inventoryConfig, which the click handler reads.
        getConfig().applyTo(inv);

        List<ISillyModule> modules = moduleManager.getModules();
        // Slot index equals list index, so module i lands in slot i and the order follows
        // getModules.
        for (int i = 0; i < modules.size(); i++) {
            ISillyModule module = modules.get(i);
            ItemStackBuilder rItem = ItemStackBuilder.clone(module.getRepresentationItem());
            // The plugin name stored here is the key the click handler later passes to getModule.
            rItem.setPersistentData(NamespacedKeys.PLUGIN_REPRESENTATION, PersistentDataType.STRING, module.getJavaPlugin().getName());
            rItem.setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, MODULE);
            inv.setItem(i, rItem.build());
        }
    }

    private static final String MODULE = "core-module";

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        String modelId = inventoryConfig.getIdentifier(e.getCurrentItem());
        // Clicks on items that carry no identifier end here without any sound.
        if (modelId == null) return;
        ItemStackBuilder content = ItemStackBuilder.raw(e.getCurrentItem());
        switch (modelId) {
            case MODULE -> {
                String pluginName = content.getPersistentData(NamespacedKeys.PLUGIN_REPRESENTATION, PersistentDataType.STRING);
                ISillyModule module = moduleManager.getModule(pluginName);
                // A name that does not resolve to a module is ignored silently.
                if (module == null) return;
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(
                        plugin, InventoryPath.MODULE_OVERVIEW.getPath(),
                        player,
                        module
                );
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // force is ignored because the config has no content that could change, so one instance is
        // built once and reused.
        if (inventoryConfig == null) {
            this.inventoryConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
        }
        return inventoryConfig;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.MODULES_OVERVIEW.getPath();
    }
}
