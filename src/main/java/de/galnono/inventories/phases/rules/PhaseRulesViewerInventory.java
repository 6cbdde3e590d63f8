/*
 * Shows the event rules of the admin player's current phase in a six-row chest, with five rows of
 * rule items and a bottom row for page buttons. Clicking a rule's item flips that rule's enabled
 * flag. execute must run first, because it captures the state manager that refreshInv, getConfig
 * and the click handler all read. Every redraw clears the chest, rebuilds the navigation config
 * for the current page, then places the rules of the window that starts at page * COLUMNS.
 */
package de.galnono.inventories.phases.rules;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.EventRule;
import de.galnono.api.core.config.Phase;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.events.EventConfig;
import de.galnono.config.events.EventDetails;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class PhaseRulesViewerInventory extends BasicNavigableInventory {
    /**
     * Five rows of nine; the sixth row is left for the navigation heads in slots 45 and 53.
     */
    private static final int SLOTS_PER_PAGE = 45;
    private static final int COLUMNS = 9;
    private final EventConfig eventConfig;
    private Inventory inv;
    private final AdminPlayerProvider adminProvider;
    private StateManager<Phase> stateManager;
    private InventoryConfig config;
    /**
     * Counts rows scrolled, not whole screens: each step moves the window by COLUMNS entries, so
     * page 1 shows rules 9 to 53.
     */
    private int page = 0;
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String NEXT_PAGE = "next-page";
    private static final String EVENT_RULE = "event-rule";

    @Inject
    public PhaseRulesViewerInventory(final NavigationRegistry navigationRegistry, final EventConfig eventConfig, AdminPlayerProvider adminProvider, ISillyCore sillyCore) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.eventConfig = eventConfig;
        this.adminProvider = adminProvider;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Must be set before the title and refreshInv below, since both read the current phase
        // through it.
        stateManager = adminProvider.getAdminPlayer(player).getPhaseStateManager();
        // 6 * COLUMNS gives 54 slots; the chest is recreated on each execute, so its title names
        // the phase that is current when it opens.
        inv = Bukkit.createInventory(this, 6 * COLUMNS, net.kyori.adventure.text.Component.text("View Phase Rules - Phase '" + stateManager.current(Phase::name) + "'"));
        refreshInv();
        return super.execute(player);
    }

    private void refreshInv() {
        inv.clear();
        // Forcing the config rebuild makes the page buttons match the current page value before
        // rules are drawn over slots 0 to 44.
        getConfig(true).applyTo(inv);
        int offset = page * COLUMNS;
        List<EventRule> eventRules = stateManager.current(Phase::eventRules);
        // Example: 20 rules on page 1 give offset 9 and max 20, so rules 9 to 19 go into slots 0
        // to 10.
        int max = Math.min(eventRules.size(), offset + SLOTS_PER_PAGE);
        // An empty rule list returns here; an offset past the end also draws nothing, because the
        // loop bound is then below its start.
        if (max <= 0) return;
        for (int idx = offset; idx < max; idx++) {
            int slot = idx - offset;
            EventRule eventRule = eventRules.get(idx);
            // Display material and description come from the event config entry keyed by the
            // rule's exact name.
            EventDetails eventDetails = eventConfig.getData().getEvents().get(eventRule.getName());
            boolean enabled = eventRule.isEnabled();
            // The name gets a hyphen at each lower-to-upper case boundary, e.g. BlockBreakEvent
            // becomes Block-Break-Event, and an enabled rule is shown as Allowed: No in red. The
            // identifier tag routes a click on this item to the EVENT_RULE branch.
            inv.setItem(
                    slot,
                    ItemStackBuilder.fromMaterial(Material.getMaterial(eventDetails.getMaterial()))
                            .setDisplayName(Component.text(eventRule.getName().replaceAll("([a-z])([A-Z])", "$1-$2"), ColorPalette.COLOR_GREEN))
                            .setLore(
                                    Component.text(eventDetails.getDescription(), ColorPalette.COLOR_YELLOW),
                                    Component.text("Allowed: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(enabled ? "No" : "Yes", enabled ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            )
                            .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, EVENT_RULE)
                            .build()
            );
        }
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the player from taking or moving the display items.
        e.setCancelled(true);
        String identifier = getConfig().getIdentifier(e.getCurrentItem());
        switch (identifier) {
            case PREVIOUS_PAGE -> {
                page--;
                refreshInv();
            }
            case NEXT_PAGE -> {
                page++;
                refreshInv();
            }
            case EVENT_RULE -> {
                // Slot plus page * COLUMNS reverses the slot mapping in refreshInv, so it lands on
                // the clicked rule's list index.
                EventRule eventRule = stateManager.current(Phase::eventRules).get(e.getSlot() + (page * COLUMNS));
                // The flag is changed on the rule object held by the current phase, and the chest
                // is then redrawn to show it.
                eventRule.setEnabled(!eventRule.isEnabled());
                refreshInv();
            }
        }
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // Without force the cached config is reused, so the page buttons only change when
        // refreshInv forces a rebuild.
        if (config == null || force) {
            config = new InventoryConfig(de.galnono.constants.NamespacedKeys.INVENTORY_IDENTIFIER);
            if (page > 0) {
                // The label shows page, which is the 1-based number of the previous screen; 45 is
                // the bottom-left slot.
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Previous Page (" + page + ")", ColorPalette.COLOR_RED)),
                        PREVIOUS_PAGE, 45);
            }
            // Next is offered while page is below the row count minus five visible rows. Example:
            // 60 rules give ceil(60/9) = 7, so pages 0 and 1 get the button and page 2 ends on
            // rule 59; 45 rules give 5 - 5 = 0 and no button.
            if (page < Math.ceil(stateManager.current(Phase::eventRules).size() / (double) COLUMNS) - SLOTS_PER_PAGE / 9.0) {
                // page + 2 is the 1-based number of the next screen; 53 is the bottom-right slot.
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Next Page (" + (page + 2) + ")", ColorPalette.COLOR_GREEN)),
                        NEXT_PAGE, 53);
            }
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_RULES_VIEWER.getPath();
    }
}
