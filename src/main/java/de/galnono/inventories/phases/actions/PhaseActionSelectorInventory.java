/*
 * Shows, in a three-row chest menu, the phase actions that one module plugin registered,
 * optionally limited to a single category, and lets an admin toggle simple actions or open the
 * variation selector for configurable ones. execute must run first. It stores the player, checks
 * the admin's phase state manager, rebuilds the sorted action list and draws the current page.
 * Clicks then page through the list, go back, toggle an action through the state service, or
 * navigate onward. Sorting and lore both read live selection counts from the state service, so
 * each redraw shows the selections as they are at that moment.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.PhaseActionStateService;
import de.galnono.StateManager;
import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.constants.ColorPalette;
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
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class PhaseActionSelectorInventory extends InventoryFactoryable {
    /**
     * Filtered list of actions, rebuilt by loadAllActions on each execute; getConfig pages through
     * it by index, so it must be loaded before rendering.
     */
    private final List<ActionDisplayInfo> allActions;
    /**
     * Null means no category filter; when set it also adds the category to the menu title.
     */
    private final ActionCategory categoryFilter;
    private final PhaseActionRegistry phaseActionRegistry;
    private final PhaseActionStateService stateService;
    private final AdminPlayerProvider adminProvider;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    private final Plugin modulePlugin;
    private final Inventory inv;

    /**
     * Set only in execute; the sort comparator and the lore builder both query the state service
     * with it, so neither may run before execute.
     */
    private Player currentPlayer;
    private StateManager<Phase> stateManager;
    /**
     * Cached layout; handleSlotLeftClick resolves item identifiers through it, so it is only
     * usable after getConfig has run.
     */
    private InventoryConfig config;
    /**
     * Zero-based page index, changed only by the page buttons.
     */
    private int page = 0;

    /**
     * Actions fill slots 0 to 17, the top two rows; the bottom row holds the previous, back and
     * next controls at 18, 22 and 26.
     */
    private static final int SLOTS_PER_PAGE = 18;
    /**
     * These identifiers are attached to items through the config and matched again in the click
     * switch.
     */
    private static final String BACK = "back";
    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String ACTION_SELECT = "action-select";

    @Inject
    public PhaseActionSelectorInventory(
            InventoryFactory factory,
            NavigationRegistry navigationRegistry,
            AdminPlayerProvider adminProvider,
            PhaseActionRegistry phaseActionRegistry,
            PhaseActionStateService stateService,
            Broadcaster broadcaster,
            ISillyCore sillyCore,
            @Assisted ModuleProvidedActionsInventoryContext context) {

        // The base class receives the core plugin, while modulePlugin, taken from the context,
        // scopes every registry and state lookup.
        super(factory, navigationRegistry, sillyCore.getPlugin());

        this.broadcaster = broadcaster;
        this.modulePlugin = context.module();
        this.categoryFilter = context.category();

        String title = "Available Actions";
        if (categoryFilter != null) {
            // Capitalises the first letter and lower-cases the rest with underscores turned into
            // spaces, so a name like "WORLD_EVENTS" becomes "World events".
            String categoryName = categoryFilter.name().substring(0, 1).toUpperCase() +
                    categoryFilter.name().substring(1).toLowerCase().replace("_", " ");
            title += " - " + categoryName;
        }

        // Twenty-seven slots make three rows, and this object is the holder of the inventory.
        this.inv = Bukkit.createInventory(this, 27, Component.text(title));
        this.phaseActionRegistry = phaseActionRegistry;
        this.stateService = stateService;
        this.adminProvider = adminProvider;
        this.sillyCore = sillyCore;
        this.allActions = new ArrayList<>();
    }

    private void loadAllActions() {
        // Skips any action id that has already been added, so each id appears once.
        Set<String> addedActionIds = new HashSet<>();
        allActions.clear();

        Map<String, PhaseActionRegistryEntry<?, ?>> pluginsActions = phaseActionRegistry.getPluginPhaseActions(modulePlugin);

        pluginsActions.forEach((actionId, registryEntry) -> {
            // Keeps an entry when no filter is set or when its category is the same as the filter.
            if ((categoryFilter == null || registryEntry.actionCategory() == categoryFilter)
                    && !addedActionIds.contains(actionId)) {
                addedActionIds.add(actionId);
                allActions.add(new ActionDisplayInfo(
                        actionId,
                        registryEntry.name(),
                        registryEntry.description(),
                        registryEntry.material(),
                        registryEntry.phaseActionExecution()
                ));
            }
        });

        // Actions with more active selections come first; for example, counts of 3 and 1 return 1
        // - 3 = -2, so the first sorts ahead. If both counts are zero, the entries sort
        // case-insensitively by name, or by id when the name is null. Equal non-zero counts return
        // 0 and keep their order from the map.
        allActions.sort((a, b) -> {
            // Each comparison calls the state service, which needs currentPlayer to be set.
            int activeActionCount = stateService.getActionCount(currentPlayer, modulePlugin, a.actionId());
            int otherActiveActionCount = stateService.getActionCount(currentPlayer, modulePlugin, b.actionId());

            if (activeActionCount == 0 && otherActiveActionCount == 0) {
                return (a.name() == null ? a.actionId() : a.name()).compareToIgnoreCase(b.name() == null ? b.actionId() : b.name());
            }

            return otherActiveActionCount - activeActionCount;
        });
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        this.currentPlayer = player;
        // Fetched per opening; a missing state manager aborts before anything is drawn.
        this.stateManager = adminProvider.getAdminPlayer(player).getPhaseStateManager();
        if (stateManager == null) {
            throw new IllegalStateException("Some Unexpected state reached");
        }

        // Must come before getConfig, which pages over allActions.
        loadAllActions();

        // Forces a rebuild so the page reflects the freshly loaded and sorted list.
        getConfig(true).applyTo(inv);
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so no click can move items, even on unknown slots.
        e.setCancelled(true);
        String modelId = config.getIdentifier(e.getCurrentItem());
        // Empty slots and items without an identifier are ignored.
        if (modelId == null) return;
        Player player = (Player) e.getWhoClicked();

        switch (modelId) {
            case ACTION_SELECT:
                handleActionClick(e, player);
                break;
            case BACK:
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Ends this menu by completing the inherited navigation future with null.
                navigationFuture.complete(null);
                break;
            case NEXT_PAGE:
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The next button is only drawn when more actions remain, and previous only when
                // page > 0, so paging stays within range.
                page++;
                getConfig(true).applyTo(inv);
                break;
            case PREVIOUS_PAGE:
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                page--;
                getConfig(true).applyTo(inv);
                break;
        }
    }

    private void handleActionClick(InventoryClickEvent e, Player player) {
        SoundLibrary.INVENTORY_CLICK.playSound(player);

        // Items carry the action id under this key, set in addActionToConfig.
        String actionData = ItemStackBuilder.raw(e.getCurrentItem())
                .getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);

        // A limit of 2 keeps later colons in the variation: "id:a:b" gives id "id" and variation
        // "a:b", and a value without a colon gives an empty variation.
        String[] parts = actionData.split(":", 2);
        String actionId = parts[0];
        String variation = parts.length > 1 ? parts[1] : "";

        // The entry is looked up again because the registry may have changed since the page was
        // drawn; a missing entry only produces a message.
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(modulePlugin, actionId);
        if (registryEntry == null) {
            broadcaster.sendWithPrefix(Component.text("Could not find action: " + actionId, ColorPalette.COLOR_RED), player);
            return;
        }

        // An action counts as configurable when it has a config class or when the clicked value
        // carried a variation.
        boolean isConfigurable = registryEntry.configClass() != null || !variation.isEmpty();

        if (isConfigurable) {
            // Only the id is passed on; the variation selector opens with an empty variation.
            handleConfigurableAction(player, actionId);
        } else {
            handleNonConfigurableAction(player, actionId);
        }
    }

    private void handleNonConfigurableAction(Player player, String actionId) {
        // Simple actions are stored under the empty variation, so toggling checks and changes
        // exactly that pair.
        String variation = "";
        boolean isCurrentlySelected = stateService.hasAction(player, modulePlugin, actionId, variation);

        if (isCurrentlySelected) {
            stateService.removeAction(player, modulePlugin, actionId, variation);
            broadcaster.sendWithPrefix(Component.text("Action removed", ColorPalette.COLOR_RED), player);
        } else {
            stateService.addAction(player, modulePlugin, actionId, variation);
            broadcaster.sendWithPrefix(Component.text("Action added", ColorPalette.COLOR_GREEN), player);
        }

        // Redraws the current page so the status lore updates; the order is not re-sorted until
        // the next execute.
        getConfig(true).applyTo(inv);
    }

    private void handleConfigurableAction(Player player, String actionId) {
        PhaseActionVariationSelectorInventory.PluginProvidedActionsInventoryContext params =
                new PhaseActionVariationSelectorInventory.PluginProvidedActionsInventoryContext(modulePlugin, new PhaseActionInfo(modulePlugin.getName(), actionId, ""));
        // Uses the core plugin held by the base class, with the module and action packed into the
        // selector's context.
        navigationRegistry.navigate(plugin, InventoryPath.PHASE_ACTION_VARIATION_SELECTOR.getPath(), player, params);
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only a close by the player completes navigation; closes for other reasons leave the
        // future open.
        if (e.getReason() == InventoryCloseEvent.Reason.PLAYER) {
            // Deferred to the next server tick through the scheduler instead of completing inside
            // the close event.
            Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> navigationFuture.complete(null));
        }
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_ACTION_SELECTOR.getPath();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Returns the cached layout unless a rebuild is forced or none exists yet.
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            if (page > 0) {
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)),
                        PREVIOUS_PAGE,
                        new int[]{18});
            }

            // Shows the next button while actions remain past this page: with 40 actions, page 1
            // checks 36 < 40 and shows it, while page 2 checks 54 < 40 and does not.
            if ((page + 1) * SLOTS_PER_PAGE < allActions.size()) {
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)),
                        NEXT_PAGE,
                        new int[]{26});
            }

            config.addContent(
                    HeadsLibrary.YELLOW_CROSS.getStack()
                            .setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW))
                            .enchant(),
                    BACK,
                    new int[]{22});

            // Number of actions on this page: with 40 actions on page 2, min(18, 40 - 36) = 4,
            // filling slots 0 to 3.
            int max = Math.min(SLOTS_PER_PAGE, allActions.size() - page * SLOTS_PER_PAGE);
            for (int i = 0; i < max; i++) {
                addActionToConfig(allActions.get(page * SLOTS_PER_PAGE + i), i);
            }
        }
        return config;
    }

    private void addActionToConfig(ActionDisplayInfo actionInfo, int slot) {
        // The number of active selections of this action drives the status lines below.
        int selectionCount = stateService.getActionCount(currentPlayer, modulePlugin, actionInfo.actionId());

        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(modulePlugin, actionInfo.actionId());
        // If the entry has disappeared from the registry, the slot is left empty.
        if (registryEntry == null) return;

        // The lore takes one of three forms: toggle status for non-configurable actions, a single
        // active variation for single-instance actions, or a list of variations otherwise.
        boolean isConfigurable = registryEntry.configClass() != null;
        boolean isSingleInstance = actionInfo.execution() == PhaseActionExecution.SINGLE_INSTANCE;

        String description = actionInfo.description() == null
                ? ColorPalette.YELLOW + "No description available"
                : actionInfo.description();
        // The description is parsed into separate lines, followed by a blank spacer.
        List<Component> lore = new ArrayList<>(List.of(StringParser.parseWithNewLine(description)));
        lore.add(Component.empty());

        if (!isConfigurable) {
            // Any count above zero counts as active.
            String status = selectionCount > 0 ? ColorPalette.GREEN + "Active" : ColorPalette.RED + "Inactive";
            lore.add(StringParser.parse(ColorPalette.YELLOW + "Status: " + status));
            lore.add(Component.empty());
            lore.add(StringParser.parse(ColorPalette.CYAN + "Click to toggle"));
        }
        else if (isSingleInstance) {
            // Reads the first matching entry from the player's current actions for this module.
            if (selectionCount > 0) {
                // get the variation of the active action (should only be one for single-instance)
                String activeVariation = stateService.getCurrentActionsForPlugin(currentPlayer, modulePlugin).stream()
                        .filter(a -> a.actionId().equals(actionInfo.actionId()))
                        .findFirst()
                        .map(PhaseActionInfo::actionVariation)
                        .orElse("");

                // An empty variation is shown as "Default".
                String varDisplay = activeVariation.isEmpty() ? "Default" : activeVariation;
                lore.add(StringParser.parse(ColorPalette.GREEN + "Active: " + ColorPalette.YELLOW + varDisplay));
            } else {
                lore.add(StringParser.parse(ColorPalette.RED + "Inactive"));
            }
            lore.add(Component.empty());
            lore.add(StringParser.parse(ColorPalette.CYAN + "Click to manage"));
        }
        else {
            if (selectionCount > 0) {
                // show the first few selected variations
                List<String> variations = stateService.getCurrentActionsForPlugin(currentPlayer, modulePlugin).stream()
                        .filter(a -> a.actionId().equals(actionInfo.actionId()))
                        .map(PhaseActionInfo::actionVariation)
                        .limit(5)
                        .toList();

                // At most five variations are listed, taken in the order the state service returns
                // them.
                lore.add(StringParser.parse(ColorPalette.YELLOW + "Selected variations:"));
                for (int i = 0; i < Math.min(5, variations.size()); i++) {
                    String varDisplay = variations.get(i).isEmpty() ? "Default" : variations.get(i);
                    lore.add(StringParser.parse(ColorPalette.GREY + "  - " + varDisplay));
                }
                // The overflow uses the selection count, not the list size: with 8 selections,
                // five are listed and "+3" is added.
                if (selectionCount > 5) {
                    lore.add(StringParser.parse(ColorPalette.GREY + "  +" + (selectionCount - 5)));
                }
            } else {
                lore.add(StringParser.parse(ColorPalette.YELLOW + "Selected: " + ColorPalette.RED + "None"));
            }
            lore.add(Component.empty());
            lore.add(StringParser.parse(ColorPalette.CYAN + "Click to manage"));
        }

        // Falls back to the id when there is no name and to paper when there is no material.
        String displayName = actionInfo.name() == null ? actionInfo.actionId() : actionInfo.name();
        Material material = actionInfo.material() == null ? Material.PAPER : actionInfo.material();

        // Only the action id is stored, never a variation, under the key that handleActionClick
        // reads back.
        config.addContent(
                ItemStackBuilder.fromMaterial(material)
                        .setDisplayName(StringParser.parse(displayName))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, actionInfo.actionId())
                        .setLore(lore),
                ACTION_SELECT,
                new int[]{slot});
    }

    /**
     * Holds the registry fields needed for sorting and for drawing one entry.
     */
    private record ActionDisplayInfo(String actionId, String name, String description, Material material, PhaseActionExecution execution) {
    }

    /**
     * Assisted creation context naming the module whose actions are listed and an optional
     * category filter, where null means all categories.
     */
    public record ModuleProvidedActionsInventoryContext(Plugin module, ActionCategory category) {
    }
}
