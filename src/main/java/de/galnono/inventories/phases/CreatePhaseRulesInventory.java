/*
 * Lets an admin choose which event types are disallowed. Each key of the event data map becomes an
 * item whose lore shows its rule, where an enabled rule means the event is not allowed. Clicking
 * an item flips that rule in the configured rules list, creating it if needed, and announces the
 * new state to everyone. Up to 45 items show in the top five rows, scrolled one row per page,
 * while the bottom row holds previous, next and a test button. Test mode applies the clicking
 * player's stored rules through the rules manager, and stopping removes them. Every state change
 * ends in refreshInv, which rebuilds the buttons and the item grid together.
 */
package de.galnono.inventories.phases;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.EventRule;
import de.galnono.api.game.phases.IEventRule;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.events.EventDetails;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventRulesManager;
import de.galnono.inventories.InventoryFactoryable;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class CreatePhaseRulesInventory extends InventoryFactoryable {

    /**
     * Supplied per opening: the event details keyed by event name, and the list of rules this view
     * edits in place.
     */
    public record CreatePhaseRulesInventoryContext(Map<String, EventDetails> eventData,
                                                   List<IEventRule> configuredRules) {
    }

    /**
     * The top five rows hold event items; the sixth row is left for the navigation and test
     * buttons.
     */
    private static final int SLOTS_PER_PAGE = 9 * 5;
    private static final int COLUMNS = 9;

    private final EventRulesManager eventRulesManager;
    private final Map<String, EventDetails> eventData;
    private final AdminPlayerProvider adminProvider;
    /**
     * Same list object as in the context, so additions and toggles made here are visible to
     * whoever passed it in.
     */
    private final List<IEventRule> configuredRules;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    private final Inventory inv;
    private InventoryConfig config;

    @Inject
    public CreatePhaseRulesInventory(
            InventoryFactory factory, NavigationManager navigationManager,
            EventRulesManager eventRulesManager,
            ISillyCore sillyCore,
            Broadcaster broadcaster,
            AdminPlayerProvider adminProvider,
            @Assisted CreatePhaseRulesInventoryContext context
    ) {
        super(factory, navigationManager, sillyCore.getPlugin());
        this.adminProvider = adminProvider;
        this.inv = Bukkit.createInventory(this, 6 * 9, Component.text("Create Phase Rules"));
        this.eventRulesManager = eventRulesManager;
        this.broadcaster = broadcaster;
        this.eventData = context.eventData;
        this.sillyCore = sillyCore;
        this.configuredRules = context.configuredRules;

        refreshInv();
    }

    /**
     * Counts scrolled rows, not screens: page n starts at event index n * 9.
     */
    private int page = 0;

    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String NEXT_PAGE = "next-page";
    private static final String BACK = "back";

    private static final String TEST_SETUP = "test-setup";
    private static final String STOP_TEST_SETUP = "stop-test-setup";
    private static final String EVENT_SELECT = "event-select";

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        // The identifier may be null, and the null case in the switch absorbs it.
        String identifier = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();


        switch (identifier) {
            case PREVIOUS_PAGE -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
                // The previous button exists only when page > 0, so clicks from it cannot take
                // page below zero.
                page--;
                refreshInv();
            }
            case NEXT_PAGE -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
                // The next button exists only while more rows remain, so clicks from it cannot
                // scroll past the last row.
                page++;
                refreshInv();
            }
            case TEST_SETUP -> {
                playSound(player, Sound.BLOCK_NOTE_BLOCK_BELL, 1, 1.5f);
                startTest(e);
            }
            case STOP_TEST_SETUP -> {
                playSound(player, Sound.BLOCK_NOTE_BLOCK_BELL, 1, 0.5f);
                stopTest(e);
            }
            case EVENT_SELECT -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
                toggleListener(e);
            }
            // The null label is needed because a switch on a null String would otherwise throw.
            // Null and unknown identifiers both do nothing.
            case null, default -> {
            }
        }
    }

    private void refreshInv() {
        // Keys follow the map's iteration order, so item positions depend on the map supplied in
        // the context.
        String[] keys = eventData.keySet().toArray(new String[0]);
        int offset = page * COLUMNS;
        // Example: 50 events on page 1 give offset 9 and max min(50, 54) = 50, so indices 9 to 49
        // fill slots 0 to 40.
        int max = Math.min(keys.length, offset + SLOTS_PER_PAGE);

        // Clearing first removes items from the previous page that the new page does not
        // overwrite. Rebuilding the config afterwards makes the buttons match the current page and
        // test state.
        inv.clear();
        getConfig(true).applyTo(inv);

        for (int idx = offset; idx < max; idx++) {
            int slot = idx - offset;
            String key = keys[idx];
            EventDetails eDetails = eventData.get(key);

            // A key with no configured rule counts as not enabled, so it shows as allowed.
            boolean enabled = configuredRules.stream()
                    .filter(cfg -> cfg.getName().equals(key))
                    .findFirst()
                    .map(IEventRule::isEnabled)
                    .orElse(false);

            // Each item keeps its event key under INVENTORY_VALUE for toggleListener. The display
            // name gets a hyphen between a lower-case letter and a following capital, so
            // BlockBreakEvent becomes Block-Break-Event.
            inv.setItem(
                    slot,
                    ItemStackBuilder.fromMaterial(Material.getMaterial(eDetails.getMaterial()))
                            .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, EVENT_SELECT)
                            .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, key)
                            .setDisplayName(
                                    Component.text(key.replaceAll("([a-z])([A-Z])", "$1-$2"), ColorPalette.COLOR_GREEN)
                            )
                            .setLore(
                                    Component.text(eDetails.getDescription(), ColorPalette.COLOR_YELLOW),
                                    Component.text("Allowed: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(enabled ? "No" : "Yes", enabled ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN)),
                                    Component.text("Click to toggle", ColorPalette.COLOR_YELLOW)
                            ).build()
            );
        }
    }

    /**
     * Static, so the flag is shared by every instance and every player. startTest and stopTest set
     * it, while toggleListener and getConfig read it.
     */
    private static boolean isTesting = false;

    private void stopTest(InventoryClickEvent e) {
        isTesting = false;
        // Rules come from the clicking player's admin record, grouped by key. Every rule in every
        // group is removed under the core plugin.
        Map<String, List<IEventRule>> rules = adminProvider.getAdminPlayer((Player) e.getWhoClicked()).getAllRules();
        if (rules == null) {
            broadcaster.sendWithPrefix(Component.text("No rules set for this player", ColorPalette.COLOR_RED), e.getWhoClicked());
            return;
        }
        rules.forEach((k, v) -> {
            v.forEach(c -> {
                eventRulesManager.removeRule(c, sillyCore.getPlugin());
            });
        });
        // getConfig reads isTesting, so refreshing swaps the stop button back to the test button.
        refreshInv();
    }

    private void startTest(InventoryClickEvent e) {
        // Since the flag is static, only one test may run at a time across all open instances.
        if (isTesting) {
            broadcaster.sendWithPrefix(Component.text("You are already in test mode", ColorPalette.COLOR_RED), e.getWhoClicked());
            return;
        }
        isTesting = true;
        Map<String, List<IEventRule>> rules = adminProvider.getAdminPlayer((Player) e.getWhoClicked()).getAllRules();
        if (rules == null) {
            broadcaster.sendWithPrefix(Component.text("No rules set for this player", ColorPalette.COLOR_RED), e.getWhoClicked());
            return;
        }
        // Every stored rule of this player is applied under the core plugin.
        rules.forEach((k, v) -> {
            v.forEach(r -> {
                eventRulesManager.applyRule(r, sillyCore.getPlugin());
            });
        });
        refreshInv();
    }

    private void toggleListener(InventoryClickEvent e) {
        String eventName = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
        // Rules are matched by name, and the first match is used.
        Optional<IEventRule> eventConfigOptional = configuredRules.stream().filter(t -> t.getName().equals(eventName)).findFirst();
        IEventRule config;
        if (eventConfigOptional.isEmpty()) {
            // An event without a rule gets a new EventRule appended to the shared list, and the
            // toggle below then flips it like any other.
            EventRule newEventConfig = new EventRule(eventName);
            configuredRules.add(newEventConfig);
            config = newEventConfig;
        } else config = eventConfigOptional.get();

        config.setEnabled(!config.isEnabled());
        // During a test the changed rule is applied immediately; outside a test only the list
        // changes.
        if (isTesting) eventRulesManager.applyRule(config, sillyCore.getPlugin());

        // Sent to all players, not just the clicker. An enabled rule reads as disallowed.
        broadcaster.broadcast(
                ((TextComponent) Component.text(config.getName().replaceAll("([a-z])([A-Z])", "$1-$2"), ColorPalette.COLOR_CYAN)
                        .append(Component.text(" is now ", TextColor.color(ColorPalette.COLOR_YELLOW))))
                        .append(Component.text(config.isEnabled() ? "disallowed" : "allowed", config.isEnabled() ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
        );
        refreshInv();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            // Previous shows at slot 45 when page > 0, and next shows at slot 53 while page <
            // ceil(n / 9) - 5. With 50 events, ceil(50 / 9) = 6 rows, so next appears only on page
            // 0 and the last page is 1. Labels are 1-based, so on page 1 previous reads 1 and next
            // reads 3.
            if (page > 0)
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack().setDisplayName(Component.text("Previous Page (" + page + ")", ColorPalette.COLOR_RED)), PREVIOUS_PAGE, 9 * 5);
            // pages scroll by one row and show five rows at once
            if (page < Math.ceil(eventData.size() / (double) COLUMNS) - 5)
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(Component.text("Next Page (" + (page + 2) + ")", ColorPalette.COLOR_GREEN)), NEXT_PAGE, 9 * 6 - 1);

            // Slot 49 holds either the test button or the stop button, chosen by the static flag,
            // so the two never appear together.
            if (!isTesting)
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Test Setup", ColorPalette.COLOR_ORANGE)),
                        TEST_SETUP,
                        9 * 6 - 5
                );
            else
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_RED_ON.getStack()
                                .setDisplayName(Component.text("Stop Testing Setup", ColorPalette.COLOR_RED)),
                        STOP_TEST_SETUP,
                        9 * 6 - 5
                );
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_RULES_CREATE.getPath();
    }
}
