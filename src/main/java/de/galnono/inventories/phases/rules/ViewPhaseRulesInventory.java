/*
 * Shows the current phase's event rules for an admin player as a paged 54-slot chest, and lets a
 * left click flip a rule's enabled flag. execute must run first: it fetches the phase state
 * manager and creates the inventory, and both refreshInv and getConfig read them. Every page
 * change or toggle goes through refreshInv, which forces getConfig to rebuild the navigation
 * buttons for the current page before it fills the rule slots. A page step scrolls one row of nine
 * rules, so drawing and clicking both take a slot's list index as slot plus page times nine.
 */
package de.galnono.inventories.phases.rules;

import com.google.inject.Inject;

import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.ConfiguredGamePhase;
import de.galnono.api.core.config.EventRule;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.events.EventConfig;
import de.galnono.config.events.EventData;
import de.galnono.config.events.EventDetails;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class ViewPhaseRulesInventory extends BasicNavigableInventory {

    /**
     * The top five rows hold rules, and the bottom row is kept for the previous and next buttons
     * at slots 45 and 53.
     */
    private static final int SLOTS_PER_PAGE = 45;
    private static final int COLUMNS = 9;
    private final EventConfig eventConfig;
    private Inventory inv;
    private final AdminPlayerProvider adminProvider;
    private StateManager<ConfiguredGamePhase> stateManager;
    private InventoryConfig config;
    /**
     * Kept across refreshes and across later execute calls; it counts rows scrolled, not full
     * screens.
     */
    private int page = 0;
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String NEXT_PAGE = "next-page";
    private static final String EVENT_RULE = "event-rule";

    @Inject
    public ViewPhaseRulesInventory(NavigationManager navigationManager, EventConfig eventConfig, AdminPlayerProvider adminProvider, ISillyCore sillyCore) {
        super(navigationManager, sillyCore.getPlugin());
        this.eventConfig = eventConfig;
        this.adminProvider = adminProvider;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        stateManager = adminProvider.getAdminPlayer(player).getPhaseStateManager();
        inv = Bukkit.createInventory(this, 54, Component.text("View Phase Rules - Phase '" + stateManager.current(ConfiguredGamePhase::name) + "'"));
        refreshInv();
        return super.execute(player);
    }

    private void refreshInv() {
        inv.clear();
        getConfig(true).applyTo(inv);
        // Each page step scrolls the view by one row
        int offset = page * COLUMNS;
        List<EventRule> eventRules = stateManager.current(ConfiguredGamePhase::eventRules);
        // For 50 rules on page 1, offset is 9 and max is min(50, 54) = 50, so rules 9 to 49 fill
        // slots 0 to 40.
        int max = Math.min(eventRules.size(), offset + SLOTS_PER_PAGE);
        if (max <= 0) return;
        for (int idx = offset; idx < max; idx++) {
            int slot = idx - offset;
            EventRule eventRule = eventRules.get(idx);
            EventDetails eventDetails = eventConfig.getData().getEvents().get(eventRule.getName());
            boolean enabled = eventRule.isEnabled();
            // The material comes from the event details looked up by rule name. The name is shown
            // with a hyphen between camel-case parts, so "BlockBreak" reads "Block-Break". An
            // enabled rule reads "Allowed: No" in red, and a disabled one reads "Allowed: Yes" in
            // green.
            inv.setItem(slot, ItemStackBuilder.fromMaterial(Material.getMaterial(eventDetails.getMaterial()))
                    .setDisplayName(Component.text(eventRule.getName().replaceAll("([a-z])([A-Z])", "$1-$2"), ColorPalette.COLOR_GREEN))
                    .setLore(
                            Component.text(eventDetails.getDescription(), TextColor.color(ColorPalette.COLOR_YELLOW)),
                            Component.text("Allowed: ", ColorPalette.COLOR_YELLOW)
                                    .append(Component.text(enabled ? "No" : "Yes", enabled ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                    )
                    .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, EVENT_RULE)
                    .build());
        }
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so the clicked item stays in the chest whatever the identifier turns out
        // to be.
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
                // Uses the same mapping as refreshInv: on page 2, slot 3 is rule 3 + 18 = 21. The
                // rule object in the phase's list is changed in place and then redrawn.
                EventRule eventRule = stateManager.current(ConfiguredGamePhase::eventRules).get((e.getSlot() + (page * COLUMNS)));
                eventRule.setEnabled(!eventRule.isEnabled());
                refreshInv();
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // The label shows the current page number, which is the one-based number of the page
            // this button leads back to.
            if (page > 0) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                        .setDisplayName(Component.text("Previous Page (" + page + ")", ColorPalette.COLOR_RED)
                        ), PREVIOUS_PAGE, 45);
            }
            // Shown while rows remain below the view. With 50 rules, 50 / 9.0 - 5 is about 0.56,
            // so page 0 gets the button and page 1, which already shows the last rule, does not.
            // The label page + 2 is the one-based number of the next page.
            if (page < (stateManager.current(ConfiguredGamePhase::eventRules).size() / (double) COLUMNS) - 5) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                        .setDisplayName(Component.text("Next Page (" + (page + 2) + ")", ColorPalette.COLOR_GREEN)
                        ), NEXT_PAGE, 53);
            }

        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_RULES_VIEWER.getPath();
    }
}
