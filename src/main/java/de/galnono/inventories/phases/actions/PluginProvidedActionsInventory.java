/*
 * Lets an admin pick which of one module's phase actions belong to the phase being configured, in
 * a paged 27-slot chest menu. The constructor copies the already chosen actions into a list of
 * "plugin:actionId" keys. Each click adds or removes a key there and rebuilds the menu through
 * getConfig. execute must run before the menu is first drawn, because getConfig reads the admin's
 * phase state manager for the lore. Only the Save & Back button writes the chosen actions into
 * that state manager and completes the navigation future.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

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
import de.galnono.api.util.parser.StringParser;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class PluginProvidedActionsInventory extends InventoryFactoryable {

    /**
     * Two full rows of the 27-slot inventory hold actions (slots 0–17), leaving the bottom row for
     * the previous, back and next buttons at slots 18, 22 and 26.
     */
    private static final int SLOTS_PER_PAGE = 18;
    /**
     * Identifiers stored on each item by InventoryConfig, so that handleSlotLeftClick can tell
     * which button or action was clicked.
     */
    private static final String
            BACK = "back",
            NEXT_PAGE = "next-page",
            PREVIOUS_PAGE = "previous-page",
            PLUGIN_ACTION = "plugin-action";
    private final List<PhaseAction> allModuleSpecificPhaseActions;
    private final List<String> selectedActionIds;
    private final AdminPlayerProvider adminProvider;
    private final ISillyCore sillyCore;
    private final ISillyModule module;
    private final Inventory inv;
    /**
     * Stays null until execute runs; getConfig dereferences it while building action lore.
     */
    private StateManager<ConfiguredGamePhase> stateManager;
    private InventoryConfig config;
    /**
     * Zero-based page index. It only moves through the next and previous buttons, which getConfig
     * shows only while another page exists in that direction.
     */
    private int page = 0;

    @Inject
    public PluginProvidedActionsInventory(InventoryFactory factory, NavigationManager navigationManager, AdminPlayerProvider adminProvider, ISillyCore sillyCore, @Assisted PluginProvidedActionsInventoryContext context) {
        super(factory, navigationManager, sillyCore.getPlugin());
        this.module = context.module();
        this.inv = Bukkit.createInventory(this, 27, Component.text("Actions from " + module.getJavaPlugin().getName()));
        this.adminProvider = adminProvider;
        this.sillyCore = sillyCore;
        this.allModuleSpecificPhaseActions = context.allModuleSpecificPhaseActions();

        // Collected into a mutable ArrayList because PLUGIN_ACTION clicks add and remove keys in
        // place; the key format must match the one getConfig writes into INVENTORY_VALUE.
        this.selectedActionIds = context.currentlySelectedActions()
                .stream()
                .map(phaseActionInfo -> "%s:%s".formatted(phaseActionInfo.pluginName(), phaseActionInfo.actionId()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Fetched before the first getConfig call, since building lore calls stateManager.current.
        this.stateManager = adminProvider.getAdminPlayer(player).getPhaseStateManager();
        getConfig(true).applyTo(inv);
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        String modelId = config.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (modelId) {
            case PLUGIN_ACTION -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The "plugin:actionId" key that getConfig stored on this item; the lines below
                // toggle it in or out of the selection.
                String id = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                if (selectedActionIds.contains(id)) {
                    selectedActionIds.remove(id);
                } else {
                    selectedActionIds.add(id);
                }
                // Rebuilt so the lore flips between add and remove for the clicked item.
                getConfig(true).applyTo(inv);
            }
            case BACK -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                String pluginName = module.getJavaPlugin().getName();
                // Keeps the order of allModuleSpecificPhaseActions and matches keys against this
                // module's plugin name, so a selected key from any other plugin is dropped here.
                List<PhaseAction> finalSelection = allModuleSpecificPhaseActions
                        .stream()
                        .filter(t -> this.selectedActionIds.contains("%s:%s".formatted(pluginName, t.getId())))
                        .toList();
                // The only place the selection is saved; closing by any other route leaves the
                // phase's module actions as they were.
                stateManager.with(t -> t.moduleActions(module, finalSelection));
                player.closeInventory();
                navigationFuture.complete(null);
            }
            case NEXT_PAGE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                page++;
                getConfig(true).applyTo(inv);
            }
            case PREVIOUS_PAGE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                page--;
                getConfig(true).applyTo(inv);
            }
            default -> {
            }
        }
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only player-initiated closes complete the future here, one tick later on the main thread
        // through the scheduler; no selection is saved on this path.
        if (e.getReason() == InventoryCloseEvent.Reason.PLAYER) {
            Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> this.navigationFuture.complete(null));
        }
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_PLUGIN_PROVIDED_ACTIONS.getPath();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }


    /**
     * Builds the page from scratch whenever forceRecreate is true, which every caller in this
     * class passes.
     */
    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            if (page > 0) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                        .setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)), PREVIOUS_PAGE, 18);
            }
            // Shows Next only if actions remain past this page: with 40 actions on page 1,
            // (1+1)*18 = 36 < 40, so it appears; on page 2, 54 is not below 40, so it does not.
            if ((page + 1) * SLOTS_PER_PAGE < allModuleSpecificPhaseActions.size()) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                        .setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)), NEXT_PAGE, 26);
            }
            config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack()
                    .setDisplayName(Component.text("Save & Back", ColorPalette.COLOR_CYAN))
                    .enchant(), BACK, 22);
            // Number of action items on this page: for 40 actions, page 0 and page 1 each get
            // min(18, 40 - 18p) = 18, and page 2 gets min(18, 4) = 4, covering indices 36 to 39.
            int max = Math.min(SLOTS_PER_PAGE, allModuleSpecificPhaseActions.size() - (page * SLOTS_PER_PAGE));
            for (int i = 0; i < max; i++) {
                PhaseAction action = allModuleSpecificPhaseActions.get(page * SLOTS_PER_PAGE + i);
                // Selection is checked against the plugin of the action's own module, the same key
                // that is written into INVENTORY_VALUE below.
                boolean isSelected = selectedActionIds.contains("%s:%s".formatted(action.getSillyModule().getJavaPlugin().getName(), action.getId()));
                List<Component> lore = new ArrayList<>(List.of(StringParser.parseWithNewLine(action.getDescription())));
                lore.add(Component.empty());
                lore.add(StringParser.parse("<%s>Click to %s <%s>this action".formatted(
                        ColorPalette.COLOR_YELLOW.asHexString(),
                        isSelected ? "<" + ColorPalette.COLOR_RED.asHexString() + ">remove" : "<" + ColorPalette.COLOR_GREEN.asHexString() + ">add",
                        ColorPalette.COLOR_YELLOW.asHexString()
                )));
                // Every item's lore names the phase currently held by the admin's state manager.
                lore.add(Component.text("Phase: " + stateManager.current(ConfiguredGamePhase::name), ColorPalette.COLOR_CYAN));

                config.addContent(ItemStackBuilder.fromMaterial(action.getRepresentingItem().getType())
                        .setDisplayName(StringParser.parse(action.getName()))
                        .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, PLUGIN_ACTION)
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, "%s:%s".formatted(action.getSillyModule().getJavaPlugin().getName(), action.getId()))
                        .setLore(lore), PLUGIN_ACTION, i);
            }
        }
        return config;
    }

    /**
     * Assisted-injection input: the module whose actions are shown, all of that module's actions,
     * and the actions the phase already has.
     */
    public record PluginProvidedActionsInventoryContext(
            ISillyModule module,
            List<PhaseAction> allModuleSpecificPhaseActions,
            List<PhaseActionInfo> currentlySelectedActions
    ) {
    }
}
