/*
 * Lists the loaded modules as plugin icons, 18 per page in a 27-slot menu, so an admin can pick a
 * plugin whose phase actions to choose from. execute resolves the admin player and forces
 * getConfig, which lays out the page buttons and module icons. When the admin's phase state has an
 * old state, getConfig also rebuilds the list of already selected actions from that state's action
 * ids. Clicking an icon reads the plugin name stored on it. It then navigates to the
 * provided-actions menu with the module, its actions and the part of the current selection that
 * belongs to that module.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;

import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.ConfiguredGamePhase;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.PhaseAction;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.commands.AdminPlayer;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.modules.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

import static net.kyori.adventure.text.Component.text;

public class ActionProvidingPluginOverviewInventory extends InventoryFactoryable {
    private final AdminPlayerProvider adminProvider;
    private final ModuleManager moduleManager;
    private final Inventory inv;
    /**
     * Actions already attached to the phase being edited. The list is refilled on each config
     * rebuild when an old phase state exists, and otherwise keeps its previous contents.
     */
    private final List<PhaseAction> selectedPhaseActions = new ArrayList<>();
    /**
     * Set in execute before the config is built. getConfig reads its phase state manager.
     */
    private AdminPlayer adminPlayer;
    private InventoryConfig config;
    /**
     * Zero-based page index. execute does not reset it, so reopening the menu shows the last page
     * viewed.
     */
    private int page = 0;
    private static final int SLOTS_PER_PAGE = 18;

    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String BACK = "back";
    private static final String PLUGIN_SELECT = "plugin-select";

    @Inject
    public ActionProvidingPluginOverviewInventory(InventoryFactory factory, NavigationManager navigationManager, ModuleManager moduleManager, AdminPlayerProvider adminProvider, ISillyCore sillyCore) {
        super(factory, navigationManager, sillyCore.getPlugin());
        this.moduleManager = moduleManager;
        this.adminProvider = adminProvider;
        this.inv = Bukkit.createInventory(this, 27, text("Action Providing Plugins"));
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // The admin player is resolved first because getConfig needs it to fill the selected
        // actions.
        adminPlayer = adminProvider.getAdminPlayer(player);
        getConfig(true).applyTo(inv);

        return super.execute(player);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_ACTION_PROVIDING_PLUGIN_OVERVIEW.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        // Reads the identifier from the cached config without rebuilding it.
        String modelId = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        // Items whose identifier is "none" are ignored before the click sound is played.
        if (modelId.equals("none")) {
            return;
        }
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
            case PLUGIN_SELECT -> {
                // get the selected plugin and navigate to its provided actions, passing the module and the current selection as context
                ItemStackBuilder item = ItemStackBuilder.raw(e.getCurrentItem());
                // INVENTORY_VALUE holds the plugin name written by getConfig, which is used to
                // look the module up again.
                String pluginName = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                ISillyModule module = moduleManager.getModule(pluginName);
                List<PhaseAction> moduleSpecificActions = moduleManager.getPhaseActions(module);
                // Keeps only the selected actions whose id appears among this module's actions and
                // turns them into PhaseActionInfo entries with this plugin's name. A selection
                // spanning two modules therefore passes on only the actions of the clicked module.
                List<PhaseActionInfo> currentSelectionForModule = selectedPhaseActions.stream()
                    .filter(action -> moduleSpecificActions.stream().anyMatch(ma -> ma.getId().equals(action.getId())))
                    .map(action -> new PhaseActionInfo(pluginName, action.getId()))
                    .toList();
                navigationManager.navigate(
                    plugin,
                    InventoryPath.PHASE_PLUGIN_PROVIDED_ACTIONS.getPath(),
                    player,
                    new PluginProvidedActionsInventory.PluginProvidedActionsInventoryContext(
                        module,
                        moduleSpecificActions,
                        currentSelectionForModule
                    )
                );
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
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack().setDisplayName(text("Previous Page", ColorPalette.COLOR_RED)),
                    PREVIOUS_PAGE,
                    18
                );
            }
            // Integer division gives the last page index. 18 modules give 17/18 = 0, so no next
            // button. 19 modules give 18/18 = 1, so page 0 shows one. With no modules, -1/18 is 0
            // in Java.
            if (page < (moduleManager.getModules().size() - 1) / SLOTS_PER_PAGE) {
                config.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(text("Next Page", ColorPalette.COLOR_GREEN)),
                    NEXT_PAGE,
                    26
                );
            }

            // With 20 modules, page 1 has offset 18 and max 20, so modules 18 and 19 go into slots
            // 0 and 1.
            int offset = page * SLOTS_PER_PAGE;
            List<ISillyModule> modules = moduleManager.getModules();
            int max = Math.min(modules.size(), offset + SLOTS_PER_PAGE);
            for (int i = 0; i < max - offset; i++) {
                ISillyModule module = modules.get(offset + i);
                ItemStackBuilder builder = ItemStackBuilder.raw(module.getRepresentationItem());
                // The plugin name is stored under two keys. The click handler reads it back from
                // INVENTORY_VALUE.
                builder.setPersistentData(NamespacedKeys.PLUGIN_REPRESENTATION, PersistentDataType.STRING, module.getJavaPlugin().getName());
                builder.setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, PLUGIN_SELECT);
                builder.setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, module.getJavaPlugin().getName());
                config.addContent(
                    builder,
                    PLUGIN_SELECT,
                    i
                );
            }

            // Without a phase state or an old state, the config is returned early and the
            // selection keeps its previous contents.
            StateManager<ConfiguredGamePhase> phaseStateManager = adminPlayer.getPhaseStateManager();
            if (phaseStateManager == null) {
                return config;
            }

            if (phaseStateManager.getOldState() == null) {
                return config;
            }

            // set the selected actions
            selectedPhaseActions.clear();
            // Matching uses action ids only, across every module, so each action whose id is among
            // the old state's ids is selected.
            List<String> existingIds = phaseStateManager.getOldState().getPhaseActionInfos().stream()
                .map(PhaseActionInfo::actionId)
                .toList();
            for (ISillyModule module : moduleManager.getModules()) {
                for (PhaseAction action : moduleManager.getPhaseActions(module)) {
                    if (existingIds.contains(action.getId())) {
                        selectedPhaseActions.add(action);
                    }
                }
            }
        }
        return config;
    }
}
