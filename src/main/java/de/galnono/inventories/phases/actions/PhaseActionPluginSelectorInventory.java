/*
 * Shows a 27-slot menu of the plugins that have phase actions registered and opens the category
 * menu for the one the player clicks. execute first resolves the admin player, then getConfig lays
 * out one page of up to 18 plugin items with paging buttons and, after the layout, reloads
 * selectedPhaseActions from the previous state of that admin's phase state manager. A plugin click
 * filters that list down to the clicked plugin's actions and hands it, with the plugin, to the
 * category selector. Page changes rebuild the layout and reapply it to the same inventory.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.commands.AdminPlayer;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;
import de.galnono.modules.ModuleManager;

import java.util.ArrayList;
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

public class PhaseActionPluginSelectorInventory extends InventoryFactoryable {

    private final ISillyCore sillyCore;
    private final PhaseActionRegistry phaseActionRegistry;
    private final AdminPlayerProvider adminProvider;
    private final ModuleManager moduleManager;
    private final Inventory inv;
    /**
     * Action infos from the admin's previous phase state, refilled by getConfig; a plugin click
     * takes the subset for that plugin.
     */
    private final List<PhaseActionInfo> selectedPhaseActions = new ArrayList<>();
    /**
     * Set in execute and read at the end of getConfig, so execute has to run before a layout is
     * built.
     */
    private AdminPlayer adminPlayer;
    private InventoryConfig config;
    /**
     * Zero-based page index, changed only by the paging buttons.
     */
    private int page = 0;
    /**
     * Plugin items per page fill slots 0 to 17; the paging buttons sit at 18 and 26.
     */
    private static final int SLOTS_PER_PAGE = 18;

    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String BACK = "back";
    private static final String PLUGIN_SELECT = "plugin-select";

    @Inject
    public PhaseActionPluginSelectorInventory(InventoryFactory factory,
                                              NavigationRegistry navigationRegistry,
                                              PhaseActionRegistry phaseActionRegistry,
                                              ModuleManager moduleManager,
                                              AdminPlayerProvider adminProvider,
                                              ISillyCore sillyCore) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.phaseActionRegistry = phaseActionRegistry;
        this.moduleManager = moduleManager;
        this.adminProvider = adminProvider;
        this.sillyCore = sillyCore;
        inv = Bukkit.createInventory(this, 27, Component.text("Action Providing Plugins"));
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Assigned before the layout is built because getConfig reads this admin's phase state
        // manager.
        this.adminPlayer = this.adminProvider.getAdminPlayer(player);
        getConfig(true).applyTo(inv);
        return super.execute(player);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_ACTION_PLUGIN_SELECTOR.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        String modelId = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        // Items tagged with the none identifier return before any click sound plays.
        if (modelId.equals("none")) return;
        SoundLibrary.INVENTORY_CLICK.playSound(player);
        switch (modelId) {
            case NEXT_PAGE -> {
                page++;
                getConfig(true).applyTo(inv);
            }
            case PREVIOUS_PAGE -> {
                page--;
                getConfig(true).applyTo(inv);
            }
            case BACK -> {
                navigationFuture.complete(null);
            }
            case PLUGIN_SELECT -> {
                ItemStackBuilder item = ItemStackBuilder.raw(e.getCurrentItem());
                // The name written by getConfig, for either the core plugin item or a module item.
                String pluginName = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                // Looked up by the name stored on the clicked item. The result is passed to the
                // next menu; the menu path itself is registered under the core plugin.
                Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);

                // Only actions whose pluginName equals the clicked name are passed on; with no
                // previous phase state loaded the list can be empty.
                List<PhaseActionInfo> currentSelectionForModule = selectedPhaseActions.stream()
                        .filter(phaseActionInfo -> phaseActionInfo.pluginName().equals(pluginName))
                        .toList();
                PhaseActionCategorySelectorInventory.CategorySelectorContext params =
                        new PhaseActionCategorySelectorInventory.CategorySelectorContext(plugin, currentSelectionForModule);
                navigationRegistry.navigate(this.plugin, InventoryPath.PHASE_ACTION_CATEGORY_SELECTOR.getPath(), player, params);
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            if (page > 0) {
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)),
                        PREVIOUS_PAGE,
                        18
                );
            }
            // Next shows while page is below the last page index derived from the module count.
            // With 19 modules, (19 - 1) / 18 = 1, so page 0 shows Next; with none, Java integer
            // division gives (0 - 1) / 18 = 0 and no button.
            if (page < (moduleManager.getModules().size() - 1) / SLOTS_PER_PAGE) {
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)),
                        NEXT_PAGE,
                        26
                );
            }

            int offset = page * SLOTS_PER_PAGE;

            Map<Plugin, Map<String, PhaseActionRegistryEntry<?, ?>>> actions = phaseActionRegistry.getAllPhaseActions();
            // Plugins appear in the key iteration order of the map returned by the registry.
            List<Plugin> plugins = actions.keySet().stream().toList();
            // With 25 plugins, page 1 has offset 18 and max 25, so the loop places indices 18 to
            // 24 in slots 0 to 6.
            int max = Math.min(plugins.size(), offset + SLOTS_PER_PAGE);

            for (int i = 0; i < max - offset; i++) {
                Plugin plugin = plugins.get(offset + i);
                // The core plugin itself is shown with its own representation item
                if (plugin.equals(this.plugin)) {
                    config.addContent(
                            sillyCore.repesentationItem()
                                    .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, plugin.getName()),
                            PLUGIN_SELECT,
                            i
                    );
                    continue;
                }
                // A plugin with no module of the same name leaves its slot empty, so a page can
                // show gaps.
                ISillyModule module = moduleManager.getModule(plugin.getName());
                if (module != null) {
                    config.addContent(
                            ItemStackBuilder.raw(module.getRepresentationItem())
                                    .hideAttributes()
                                    .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, module.getJavaPlugin().getName()),
                            PLUGIN_SELECT,
                            i
                    );
                }
            }
            // The layout is complete at this point; the rest only updates selectedPhaseActions.
            StateManager<Phase> phaseStateManager = this.adminPlayer.getPhaseStateManager();
            // With no manager or no old state the list is left untouched, keeping what an earlier
            // rebuild loaded or staying empty.
            if (phaseStateManager == null) return config;
            if (phaseStateManager.getOldState() == null) return config;
            // Replaces the list with the old phase's actions on every rebuild.
            this.selectedPhaseActions.clear();
            this.selectedPhaseActions.addAll(phaseStateManager.getOldState().phaseActionInfos());
        }
        return config;
    }
}
