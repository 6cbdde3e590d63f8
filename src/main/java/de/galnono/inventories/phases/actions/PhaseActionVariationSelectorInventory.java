/*
 * Shows, in a three-row chest menu, every configured variation of one phase action from one module
 * plugin, and lets the viewing admin switch each variation on or off for the current phase.
 * execute keeps only the variations whose action id matches the context action, then getConfig
 * lays them out page by page next to the control buttons. Each click changes the selection through
 * PhaseActionStateService and then rebuilds the layout, so the lore always reflects current state.
 * Action items carry a "plugin:actionId.variation" string that the click handler parses back. For
 * single-instance actions that already have a selection, a yes/no prompt comes before the
 * replacement.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
import de.galnono.PhaseActionStateService;
import de.galnono.StateManager;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.IPlayerItemResponseBuilder;
import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.phases.PhaseActionConfigManager;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Each instance keeps one viewer, one page number and one cached layout, so it serves a single
 * menu session.
 */
public class PhaseActionVariationSelectorInventory extends InventoryFactoryable {

    /**
     * Cleared and refilled by execute; getConfig reads pages from it at offsets of page *
     * SLOTS_PER_PAGE.
     */
    private final List<PhaseActionInfo> allContextActions = new ArrayList<>();
    private final ActionResponseBuilderFactory builderFactory;
    private final PhaseActionRegistry phaseActionRegistry;
    private final PhaseActionConfigManager phaseActionConfigManager;
    private final PhaseActionStateService stateService;
    private final AdminPlayerProvider adminProvider;
    /**
     * Its actionId picks which variations are listed, and its pluginName scopes the clear-all
     * button.
     */
    private final PhaseActionInfo actionType;
    /**
     * Module plugin from the context, used for the state lookups and for every add and remove
     * call.
     */
    private final Plugin modulePlugin;

    private final Inventory inv;

    /**
     * Set by execute; addActionToConfig uses it to compute the selection state of each item.
     */
    private Player currentPlayer;
    /**
     * Set by execute; supplies the phase name shown in every action item's lore.
     */
    private StateManager<Phase> stateManager;

    /**
     * Cached layout; the click handler resolves item identifiers through it, so execute must have
     * built it first.
     */
    private InventoryConfig config;

    /**
     * Zero-based page index with no clamping here; the previous and next buttons are only placed
     * when a page exists in that direction.
     */
    private int page = 0;

    /**
     * Action items fill slots 0 to 17 (the top two rows), and the bottom row 18 to 26 holds the
     * controls.
     */
    private static final int SLOTS_PER_PAGE = 18;
    private static final String BACK = "back";
    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String PLUGIN_ACTION = "plugin-action";
    private static final String CLEAR_ACTIONS = "clear-actions";

    @Inject
    public PhaseActionVariationSelectorInventory(InventoryFactory factory, NavigationRegistry navigationRegistry,
                                                 ActionResponseBuilderFactory builderFactory,
                                                 PhaseActionConfigManager phaseActionConfigManager,
                                                 AdminPlayerProvider adminPlayerProvider,
                                                 PhaseActionRegistry phaseActionRegistry,
                                                 PhaseActionStateService phaseActionStateService,
                                                 ISillyCore sillyCore,
                                                 @Assisted PluginProvidedActionsInventoryContext context) {
        // The superclass gets the core plugin, while modulePlugin below is the module whose
        // actions are listed.
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.modulePlugin = context.module();
        // 27 slots give three rows of nine, and this instance is the holder.
        this.inv = Bukkit.createInventory(this, 27, Component.text("Available Actions"));
        this.actionType = context.actionType();
        this.builderFactory = builderFactory;
        this.phaseActionRegistry = phaseActionRegistry;
        this.phaseActionConfigManager = phaseActionConfigManager;
        this.adminProvider = adminPlayerProvider;
        this.stateService = phaseActionStateService;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        this.currentPlayer = player;
        // Takes the phase state manager from the admin wrapper for this player.
        stateManager = adminProvider.getAdminPlayer(player).getPhaseStateManager();
        allContextActions.clear();
        // Keeps only entries with the context's actionId; for example, infos "spawn", "spawn.fast"
        // and "kill" with context "spawn" leave two entries.
        phaseActionConfigManager.getData().getActionInfosForPlugin(modulePlugin.getName())
                .forEach(action -> {
                    if (action.actionId().equals(actionType.actionId())) {
                        allContextActions.add(action);
                    }
                });
        // Forced rebuild, so changes made since the last opening are shown.
        getConfig(true).applyTo(inv);
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so the clicked item can't be taken out of the menu.
        e.setCancelled(true);
        // Identifiers come from the layout built by getConfig; an identifier with no matching case
        // only cancels the click.
        var modelId = config.getIdentifier(e.getCurrentItem());
        var player = (Player) e.getWhoClicked();
        switch (modelId) {
            case PLUGIN_ACTION -> handlePluginActionClick(e, player);
            case CLEAR_ACTIONS -> {
                String pluginName = actionType.pluginName();
                String actionId = actionType.actionId();

                // Clear all matching actions
                stateService.getCurrentActions(player).stream()
                        .filter(a -> a.pluginName().equals(pluginName) && a.actionId().equals(actionId))
                        .forEach(a -> {
                            // The sound plays once per removed action, so nothing plays when no
                            // variation was selected.
                            SoundLibrary.INVENTORY_CLICK.playSound(player);
                            stateService.removeAction(player, modulePlugin, actionId, a.actionVariation());
                        });

                // Refresh inventory
                getConfig(true).applyTo(inv);
            }
            case BACK -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Completes the future handed back by execute with null.
                navigationFuture.complete(null);
            }
            case NEXT_PAGE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Only reachable through the next button, which getConfig places only when another
                // page has actions.
                page++;
                getConfig(true).applyTo(inv);
            }
            case PREVIOUS_PAGE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Only reachable through the previous button, which exists only when page is above
                // 0.
                page--;
                getConfig(true).applyTo(inv);
            }
        }
    }

    private void handlePluginActionClick(InventoryClickEvent e, Player player) {
        // Reads the key written by addActionToConfig.
        String id = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
        // The limit of 2 keeps later colons in the second part; "Mod:spawn.fast.v2" splits into
        // "Mod" and "spawn.fast.v2", then into action "spawn" and variation "fast.v2".
        String[] pluginParts = id.split(":", 2);
        if (pluginParts.length < 2) {
            throw new IllegalStateException("Invalid action ID format: " + id);
        }
        String pluginName = pluginParts[0];
        String[] actionParts = pluginParts[1].split("\\.", 2);
        String actionId = actionParts[0];
        // A key with no dot yields the empty variation; "Mod:spawn." already yields "" because
        // limited splits keep trailing empty strings.
        String clickedVariation = actionParts.length > 1 ? actionParts[1] : "";
        
        // This local, resolved by name from the item, shadows the field for the registry lookup,
        // the hasAction and count checks, and the confirm filter, while add and remove use
        // this.modulePlugin.
        Plugin modulePlugin = Bukkit.getPluginManager().getPlugin(pluginName);
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(modulePlugin, actionId);
        
        if (registryEntry == null) {
            throw new IllegalStateException("Could not find registry entry for action " + pluginName + ":" + actionId);
        }
        
        // The info must match both the action id and the exact variation string.
        PhaseActionInfo action = phaseActionConfigManager.getData().getActionInfosForPlugin(pluginName).stream()
                .filter(info -> info.actionId().equals(actionId) && info.actionVariation().equals(clickedVariation))
                .findFirst().orElse(null);
        
        if (action == null) {
            throw new IllegalStateException("Could not find action variation for action " + pluginName + ":" + actionId + " with variation " + clickedVariation);
        }

        // Check if this specific variation is currently selected
        boolean currentlySelected = stateService.hasAction(currentPlayer, modulePlugin, action.actionId(), action.actionVariation());

        // Check if any variation of the same action already exists
        int currentCount = stateService.getActionCount(player, modulePlugin, actionId);

        // A selected variation toggles off with a single click.
        if (currentlySelected) {
            SoundLibrary.INVENTORY_CLICK.playSound(player);
            stateService.removeAction(player, this.modulePlugin, actionId, action.actionVariation());
        } else {
            // A single-instance action already has a variation selected: ask before replacing it
            if (registryEntry.configClass() != null &&
                currentCount > 0 && registryEntry.phaseActionExecution() == PhaseActionExecution.SINGLE_INSTANCE) {
                // Closes the menu before asking; withReturnToInventory hands the builder this
                // menu.
                player.closeInventory();
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                IPlayerItemResponseBuilder builder = builderFactory.createItemResponseBuilder();
                builder.withQuestionLine(ColorPalette.RED + "This action will replace the current action! Are you sure you want to continue?");
                builder.withPlayer(player);
                builder.withReturnToInventory(this);


                // The answer arrives asynchronously; a yes removes every variation of this action
                // id, adds the clicked one and rebuilds the layout.
                ItemResponseDefaults.requestYesNo(builder)
                        .thenAccept(confirmed -> {
                            if (confirmed) {
                                SoundLibrary.INPUT_ACCEPTED.playSound(player);
                                // Remove existing actions of the same ID
                                stateService.getCurrentActions(player).stream()
                                        .filter(a -> a.pluginName().equals(modulePlugin.getName()) && a.actionId().equals(actionId))
                                        .forEach(a -> stateService.removeAction(player, modulePlugin, actionId, a.actionVariation()));

                                // Add the new one
                                stateService.addAction(player, this.modulePlugin, actionId, action.actionVariation());
                                getConfig(true).applyTo(inv);
                            } else {
                                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                            }
                        });
                // Returns early because the rebuild below would run before the answer; the
                // callback rebuilds instead.
                return;
            }

            // Add the action
            SoundLibrary.INVENTORY_CLICK.playSound(player);
            stateService.addAction(player, this.modulePlugin, actionId, action.actionVariation());
        }

        // Rebuilds so the clicked item's lore shows its new state.
        getConfig(true).applyTo(inv);
    }


    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_ACTION_VARIATION_SELECTOR.getPath();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Reuses the cached layout unless a rebuild is forced. With 40 variations, page 1 shows
        // both page buttons (2 * 18 = 36 < 40) and items 18 to 35, while page 2 hides next (54 >=
        // 40) and shows 4 items.
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            if (page > 0) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack().setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)),
                                  PREVIOUS_PAGE,
                                  18);
            }

            if ((page + 1) * SLOTS_PER_PAGE < allContextActions.size()) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)),
                                  NEXT_PAGE,
                                  26);
            }
            config.addContent(HeadsLibrary.YELLOW_CROSS.getStack().setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW)).enchant(), BACK, 22);
            config.addContent(HeadsLibrary.TRASH_CAN.getStack().setDisplayName(Component.text("Remove all actions of this type", ColorPalette.COLOR_RED)).enchant(), CLEAR_ACTIONS, 23);

            // If page runs past the list, this is negative and the loop adds nothing.
            int max = Math.min(SLOTS_PER_PAGE, allContextActions.size() - (page * SLOTS_PER_PAGE));

            for (int i = 0; i < max; i++) {
                addActionToConfig(allContextActions.get(page * SLOTS_PER_PAGE + i), i);
            }
        }

        return config;
    }

    /**
     * slot is the position within the page (0 to 17), not the list index.
     */
    private void addActionToConfig(PhaseActionInfo action, int slot) {
        // Check current selection state
        boolean isSelected = stateService.hasAction(currentPlayer, this.modulePlugin, action.actionId(), action.actionVariation());
        // Counts selected variations of this action id, whatever their variation.
        int currentCount = stateService.getActionCount(currentPlayer, this.modulePlugin, action.actionId());

        // Get registry entry for description
        Plugin plugin = Bukkit.getPluginManager().getPlugin(action.pluginName());
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(plugin, action.actionId());
        
        if (registryEntry == null) {
            throw new IllegalStateException("Could not find registry entry for action " + action.pluginName() + ":" + action.actionId());
        }

        // A null description falls back to fixed text.
        String description = registryEntry.description() == null ? "No description available" : registryEntry.description();

        // Copied into an ArrayList so the status and phase lines can be appended.
        List<Component> lore = new ArrayList<>(List.of(StringParser.parseWithNewLine(ColorPalette.YELLOW + description)));
        lore.add(Component.empty());

        // Check if this is a "SINGLE_INSTANCE" action type that's already taken
        boolean isSingleInstanceLimitReached = registryEntry.configClass() != null &&
                registryEntry.phaseActionExecution() == PhaseActionExecution.SINGLE_INSTANCE &&
                currentCount > 0;

        // Being selected wins over the single-instance warning, so a selected variation always
        // offers removal.
        if (isSelected) {
            lore.add(StringParser.parse(ColorPalette.YELLOW + "Click to " + ColorPalette.RED + "remove " + ColorPalette.YELLOW + "this action"));
        } else if (isSingleInstanceLimitReached) {
            lore.add(StringParser.parse(ColorPalette.RED + "You can only select one variation"));
            lore.add(StringParser.parse(ColorPalette.RED + "of this action per phase!"));
            lore.add(StringParser.parse(ColorPalette.RED + "Clicking will replace the current action!"));
        } else {
            lore.add(StringParser.parse(ColorPalette.YELLOW + "Click to " + ColorPalette.GREEN + "add " + ColorPalette.YELLOW + "this action"));
        }

        lore.add(Component.text("Phase: " + stateManager.current(Phase::name), ColorPalette.COLOR_CYAN));
        // The empty variation adds no suffix to the display name.
        String variationString = action.actionVariation().equalsIgnoreCase("") ? "" : "(Variation: '" + action.actionVariation() + "')";

        // The stored key includes the dot even for the empty variation, e.g. "Mod:spawn.", which
        // the click handler parses back to "".
        config.addContent(
                ItemStackBuilder.fromMaterial(registryEntry.material())
                        .setDisplayName(StringParser.parse(registryEntry.name() + ColorPalette.RED + " " + variationString))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, action.pluginName() + ":" + action.actionId() + "." + action.actionVariation())
                        .setLore(lore),
                PLUGIN_ACTION,
                slot
        );
    }

    /**
     * Assisted argument carrying the module plugin and the action whose variations are listed.
     */
    public record PluginProvidedActionsInventoryContext(Plugin module, PhaseActionInfo actionType) {
    }
}
