/*
 * Builds a 54-slot menu for allowing or disallowing game events: the top five rows list one toggle
 * per entry of the event data map, scrolling one row per page, and the bottom row holds the paging
 * and test buttons. Toggling an event flips the matching rule in the configured rule list,
 * creating the rule first when it is absent. refreshInv rebuilds the whole menu after every
 * change. Test mode applies every rule of the clicking admin through the event rules manager, and
 * stopping removes them; the flag is static, so every instance of this menu shares it.
 */
package de.galnono.inventories.phases;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.EventRule;
import de.galnono.api.game.phases.IEventRule;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.events.EventDetails;
import de.galnono.constants.InventoryPath;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventRulesManager;
import de.galnono.inventories.InventoryFactoryable;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

import static de.galnono.constants.NamespacedKeys.INVENTORY_IDENTIFIER;
import static de.galnono.constants.NamespacedKeys.INVENTORY_VALUE;
import static net.kyori.adventure.text.Component.text;

public class PhaseRuleBuilderInventory extends InventoryFactoryable {

    private static final int SLOTS_PER_PAGE = 9 * 5;
    private static final int COLUMNS = 9;
    /**
     * Static, so one test-mode flag covers every open rule menu and every admin; while it is true,
     * toggles apply rules live.
     */
    private static boolean isTesting = false;

    private final EventRulesManager eventRulesManager;
    private final Map<String, EventDetails> eventData;
    private final AdminPlayerProvider adminProvider;
    /**
     * The list from the context is stored, not copied, so rules added by toggleListener go into
     * the caller's list.
     */
    private final List<IEventRule> configuredRules;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    private final Inventory inv;
    private InventoryConfig config;
    /**
     * Counts rows scrolled, not full screens.
     */
    private int page = 0;

    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String NEXT_PAGE = "next-page";
    private static final String BACK = "back";
    private static final String TEST_SETUP = "test-setup";
    private static final String STOP_TEST_SETUP = "stop-test-setup";
    private static final String EVENT_SELECT = "event-select";

    @Inject
    public PhaseRuleBuilderInventory(InventoryFactory factory, NavigationRegistry navigationRegistry, EventRulesManager eventRulesManager, ISillyCore sillyCore, Broadcaster broadcaster, AdminPlayerProvider adminProvider, @Assisted CreatePhaseRulesInventoryContext context) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.adminProvider = adminProvider;
        // Six rows: slots 0 to 44 list events, and slots 45 to 53 hold the buttons.
        this.inv = Bukkit.createInventory(this, COLUMNS * 6, text("Create Phase Rules"));
        this.eventRulesManager = eventRulesManager;
        this.broadcaster = broadcaster;
        this.eventData = context.eventData();
        this.sillyCore = sillyCore;
        this.configuredRules = context.configuredRules();
        // Filled at construction so the menu already has contents when it is first shown.
        refreshInv();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        String identifier = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (identifier) {
            case PREVIOUS_PAGE -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
                page--;
                refreshInv();
            }
            case NEXT_PAGE -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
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
            // A null identifier lands here instead of making the switch throw, so such clicks do
            // nothing.
            case null, default -> {
            }
        }
    }

    private void refreshInv() {
        // Keys are listed in the map's iteration order, which decides each event's position.
        String[] keys = eventData.keySet().toArray(new String[0]);
        // each page scrolls the list by one row
        int offset = page * COLUMNS;
        // With 50 events on page 1, offset is 9 and max is min(50, 54) = 50, so indexes 9 to 49
        // fill slots 0 to 40.
        int max = Math.min(keys.length, offset + SLOTS_PER_PAGE);
        // Cleared first so items from the previous page or button set do not stay in slots that
        // this pass leaves empty.
        inv.clear();
        getConfig(true).applyTo(inv);
        for (int idx = offset; idx < max; idx++) {
            int slot = idx - offset;
            String key = keys[idx];
            EventDetails eDetails = eventData.get(key);
            // An event counts as enabled only if a configured rule of the same name is enabled; an
            // enabled rule means the event is disallowed, so its lore reads No.
            boolean enabled = configuredRules.stream().filter(cfg -> cfg.getName().equals(key)).findFirst().map(IEventRule::isEnabled).orElse(false);
            // The key goes into INVENTORY_VALUE for toggleListener, and the label gets a hyphen at
            // each lower-to-upper case change, so PlayerMove shows as Player-Move.
            inv.setItem(slot, ItemStackBuilder.fromMaterial(Material.getMaterial(eDetails.getMaterial()))
                    .setPersistentData(INVENTORY_IDENTIFIER, PersistentDataType.STRING, EVENT_SELECT)
                    .setPersistentData(INVENTORY_VALUE, PersistentDataType.STRING, key)
                    .setDisplayName(Component.text(key.replaceAll("([a-z])([A-Z])", "$1-$2"), ColorPalette.COLOR_GREEN))
                    .setLore(
                            Component.text(eDetails.getDescription(), ColorPalette.COLOR_YELLOW),
                            Component.text("Allowed: ", ColorPalette.COLOR_YELLOW).append(Component.text(enabled ? "No" : "Yes", enabled ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN)),
                            Component.text("Click to toggle", ColorPalette.COLOR_YELLOW)
                    )
                    .build());
        }
    }

    private void stopTest(InventoryClickEvent e) {
        isTesting = false;
        // Every rule list of the clicking admin is removed from the rules manager, whatever map
        // key it sits under.
        Map<String, List<IEventRule>> rules = adminProvider.getAdminPlayer((Player) e.getWhoClicked()).getAllRules();
        if (rules == null) {
            broadcaster.sendWithPrefix(Component.text("No rules set for this player", ColorPalette.COLOR_RED), e.getWhoClicked());
            return;
        }
        rules.forEach((k, v) -> v.forEach(c -> eventRulesManager.removeRule(c, sillyCore.getPlugin())));
        // Rebuilding swaps the stop button back to the test button now that the flag is off.
        refreshInv();
    }

    private void startTest(InventoryClickEvent e) {
        // Because the flag is static, this also refuses when another admin started testing.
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
        // Applies each rule in each of the admin's lists, then rebuilds so the stop button
        // replaces the test button.
        rules.forEach((k, v) -> v.forEach(r -> eventRulesManager.applyRule(r, sillyCore.getPlugin())));
        refreshInv();
    }

    private void toggleListener(InventoryClickEvent e) {
        // The event name comes from the INVENTORY_VALUE entry that refreshInv put on the item.
        String eventName = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(INVENTORY_VALUE, PersistentDataType.STRING);
        Optional<IEventRule> existingRule = configuredRules.stream().filter(t -> t.getName().equals(eventName)).findFirst();
        IEventRule rule;
        // An event without a rule gets a new EventRule appended to the shared list, so later
        // lookups here find it.
        if (existingRule.isEmpty()) {
            EventRule newRule = new EventRule(eventName);
            configuredRules.add(newRule);
            rule = newRule;
        } else {
            rule = existingRule.get();
        }
        rule.setEnabled(!rule.isEnabled());
        // Outside test mode the change only lives in the rule list; in test mode it is applied at
        // once.
        if (isTesting) {
            eventRulesManager.applyRule(rule, sillyCore.getPlugin());
        }
        // Enabled reads as disallowed, matching the No shown in the item lore.
        broadcaster.broadcast(Component.text(rule.getName().replaceAll("([a-z])([A-Z])", "$1-$2"), ColorPalette.COLOR_CYAN)
                .append(Component.text(" is now ", ColorPalette.COLOR_YELLOW))
                .append(Component.text(rule.isEnabled() ? "disallowed" : "allowed", rule.isEnabled() ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN)));
        refreshInv();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        if (config == null || force) {
            config = new InventoryConfig(INVENTORY_IDENTIFIER);
            if (page > 0) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack().setDisplayName(text("Previous Page (" + page + ")", ColorPalette.COLOR_RED)), PREVIOUS_PAGE, 5 * COLUMNS
                );
            }
            // Next shows while rows remain past the five on screen: with 50 events ceil(50/9) - 5
            // is 1, so page 0 shows it and page 1 does not; with 45 events or fewer it never
            // shows.
            if (page < Math.ceil((double) eventData.size() / COLUMNS) - 5) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(text("Next Page (" + (page + 2) + ")", ColorPalette.COLOR_GREEN)), NEXT_PAGE, 5 * COLUMNS + 8
                );
            }
            // The middle bottom slot holds either the test button or the stop button, following
            // the static flag.
            if (!isTesting) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack().setDisplayName(text("Test Setup", ColorPalette.COLOR_ORANGE)), TEST_SETUP, 5 * COLUMNS + 4
                );
            } else {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RED_ON.getStack().setDisplayName(text("Stop Testing Setup", ColorPalette.COLOR_RED)), STOP_TEST_SETUP, 5 * COLUMNS + 4
                );
            }
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_RULE_BUILDER.getPath();
    }

    /**
     * Carries the event data to list and the rule list that this menu edits in place.
     */
    public record CreatePhaseRulesInventoryContext(Map<String, EventDetails> eventData, List<IEventRule> configuredRules) {
    }
}
