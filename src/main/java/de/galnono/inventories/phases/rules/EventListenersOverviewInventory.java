/*
 * Menu for building phase rules that groups events into seven categories, with a button for each
 * and one to finish. A category click opens the rule-creation inventory with that category's event
 * data from EventConfig and the admin player's current rules for it. The finish button closes the
 * menu and asks the player in chat for a rule name. After a valid name it turns every stored rule
 * into a line in a written book and serializes the enabled rules as JSON into the book's
 * persistent data. Then it resets the admin's phase config and completes the navigation future.
 */
package de.galnono.inventories.phases.rules;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.game.phases.IEventRule;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.commands.AdminPlayer;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.events.EventConfig;
import de.galnono.config.events.EventData;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.inventories.phases.CreatePhaseRulesInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class EventListenersOverviewInventory extends InventoryFactoryable {

    /**
     * Item identifiers written by getConfig and read back in handleSlotLeftClick; each category
     * constant pairs with one switch case.
     */
    private final static String
            BLOCK_EVENTS = "block-events",
            ENTITY_EVENTS = "entity-events",
            PLAYER_EVENTS = "player-events",
            WORLD_EVENTS = "world-events",
            INVENTORY_EVENTS = "inventory-events",
            VEHICLE_EVENTS = "vehicle-events",
            MISC_EVENTS = "misc-events",
            FINISH_EVENTS = "finish-events";
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final AdminPlayerProvider adminProvider;
    private final Broadcaster broadcaster;
    private final EventConfig eventConfig;
    private final Inventory inv;
    private InventoryConfig config;

    @Inject
    public EventListenersOverviewInventory(
            InventoryFactory factory,
            NavigationManager navigationManager,
            ActionResponseBuilderFactory actionResponseBuilderFactory,
            EventConfig eventConfig,
            AdminPlayerProvider adminProvider,
            Broadcaster broadcaster,
            ISillyCore sillyCore
    ) {
        super(factory, navigationManager, sillyCore.getPlugin());
        this.adminProvider = adminProvider;
        this.inv = Bukkit.createInventory(this, 27, Component.text("Events"));
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.eventConfig = eventConfig;
        this.broadcaster = broadcaster;
        // The layout has no per-player or paged content, so it is built once here and applied to
        // the inventory.
        getConfig().applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        AdminPlayer state = adminProvider.getAdminPlayer(player);
        String modelId = getConfig().getIdentifier(e.getCurrentItem());

        EventData data = eventConfig.getData();

        // Every identifier except FINISH_EVENTS gets the click sound here, including ones with no
        // matching case; FINISH_EVENTS plays the same sound inside its own case.
        if (!modelId.equals(FINISH_EVENTS)) {
            playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1.5f);
        }
        switch (modelId) {
            // Each category passes that category's event data plus the admin's rule list under a
            // fixed group key, such as "BlockEvents", so the rules edited in the next menu stay
            // with that group.
            case BLOCK_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getBlockEvents(), state.getRules("BlockEvents")
            ));
            case ENTITY_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getEntityEvents(), state.getRules("EntityEvents")
            ));
            case PLAYER_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getPlayerEvents(), state.getRules("PlayerEvents")
            ));
            case WORLD_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getWorldEvents(), state.getRules("WorldEvents")
            ));
            case INVENTORY_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getInventoryEvents(), state.getRules("InventoryEvents")
            ));
            case VEHICLE_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getVehicleEvents(), state.getRules("VehicleEvents")
            ));
            case MISC_EVENTS -> navigationManager.navigate(plugin, InventoryPath.PHASE_RULES_CREATE.getPath(), player, new CreatePhaseRulesInventory.CreatePhaseRulesInventoryContext(
                    data.getMiscEvents(), state.getRules("MiscEvents")
            ));
            case FINISH_EVENTS -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1.5f);
                finishRule(e);
            }
        }

    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    /**
     * Seven category items fill the middle row (slots 10–16) and the finish head sits centred in
     * the bottom row at slot 22.
     */
    @Override
    public InventoryConfig getConfig(boolean force) {
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.STONE)
                            .setDisplayName(Component.text("Block Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to blocks", ColorPalette.COLOR_YELLOW)),
                    BLOCK_EVENTS, 10
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CREEPER_HEAD)
                            .setDisplayName(Component.text("Entity Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to entities", ColorPalette.COLOR_YELLOW)),
                    ENTITY_EVENTS, 11
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.PLAYER_HEAD)
                            .setDisplayName(Component.text("Player Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to players", ColorPalette.COLOR_YELLOW)),
                    PLAYER_EVENTS, 12
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.GRASS_BLOCK)
                            .setDisplayName(Component.text("World Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to the world", ColorPalette.COLOR_YELLOW)),
                    WORLD_EVENTS, 13
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CHEST)
                            .setDisplayName(Component.text("Inventory Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to inventories", ColorPalette.COLOR_YELLOW)),
                    INVENTORY_EVENTS, 14
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.MINECART)
                            .setDisplayName(Component.text("Vehicle Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to vehicles", ColorPalette.COLOR_YELLOW)),
                    VEHICLE_EVENTS, 15
            );

            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.MUSIC_DISC_5)
                            .setDisplayName(Component.text("Miscellaneous Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events that don't fit into any other category", ColorPalette.COLOR_YELLOW)),
                    MISC_EVENTS, 16
            );

            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.PLAYER_HEAD)
                            .texture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmY0MDRjMWI3M2E3Y2JmYzg2MDU3OGNlMDQ0ZTI3MWQxM2I3OTE2NmVhZDgwYjM2NDUxOGNmZjIzNGQ2MTIxMiJ9fX0=")
                            .setDisplayName(Component.text("Finish events", ColorPalette.COLOR_ORANGE)),
                    FINISH_EVENTS, 22
            );
        }
        return config;
    }

    /**
     * Closes the menu first so the player can type in chat. The question allows 30 units of time
     * to respond, and its hover text explains that the result is a reusable book.
     */
    public void finishRule(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        player.closeInventory();
        IPlayerChatResponseBuilder builder = actionResponseBuilderFactory.createChatResponseBuilder();
        builder
                .withPlayer(player)
                .withTimeToRespond(30)
                .withQuestionLine(ComponentUtils.withHoverInfo(
                        Component.text("Enter the name for the rule", ColorPalette.COLOR_YELLOW),
                        Component.text("This will give you a book that can be used multiple times", ColorPalette.COLOR_YELLOW)
                                .appendNewline()
                                .append(Component.text("You might give it a sensible name so you can find it more easy", ColorPalette.COLOR_YELLOW))
                ))
                .withPredicate(text -> {
                    // A name passes only if it has 3 to 20 characters and no space. On a rejected
                    // name the player hears the denied sound, sees the reason, and the predicate
                    // returns false.
                    if (text.length() < 3 || text.length() > 20) {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix("<%s>The name must be between 3 and 20 characters long".formatted(ColorPalette.COLOR_RED.asHexString()), player);
                        return false;
                    }
                    if (text.contains(" ")) {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix("<%s>The name must not contain spaces".formatted(ColorPalette.COLOR_RED.asHexString()), player);
                        return false;
                    }
                    return true;
                })
                .ask()
                .thenAccept(name -> finishRule(name, player));
    }

    /**
     * Called only with a name that passed the predicate. If the admin has no rules stored, it
     * sends a message and returns without giving a book or completing the navigation future.
     */
    private void finishRule(String ruleName, Player player) {
        AdminPlayer adminPlayer = adminProvider.getAdminPlayer(player);
        Map<String, List<IEventRule>> allRules = adminPlayer.getAllRules();
        if (allRules == null || allRules.isEmpty()) {
            broadcaster.sendWithPrefix("<%s>There are no rules defined!".formatted(ColorPalette.COLOR_GREY.asHexString()), player);
            SoundLibrary.NO.playSound(player);
            return;
        }

        CompiledRuleSummary compiledRuleSummary = compileRuleSummary(allRules);

        // Caps the book at 50 lines: with 73 rules, only the first 50 lines are copied into a new
        // list, while the JSON below still carries every enabled rule.
        int MAX_COMPONENTS = 50;
        List<Component> limitedComponents = compiledRuleSummary.bookComponents().size() > MAX_COMPONENTS
                ? new ArrayList<>(compiledRuleSummary.bookComponents().subList(0, MAX_COMPONENTS))
                : compiledRuleSummary.bookComponents();

        ObjectMapper mapper = new ObjectMapper();
        String jsonEnabledRules;
        try {
            // Serialization failure aborts before any item is built or state reset, so the admin's
            // rules stay intact for another try.
            jsonEnabledRules = mapper.writeValueAsString(compiledRuleSummary.enabledEventRules());
        } catch (Exception ex) {
            ex.printStackTrace();
            broadcaster.sendWithPrefix("<%s>An error occurred while trying to save the rule.".formatted(ColorPalette.COLOR_RED.asHexString()), player);
            return;
        }
        // The JSON of enabled rules is stored under ITEM_DATA_TRANSFER, so whatever reads the book
        // later gets the rules from that data and not from the page text.
        ItemStackBuilder builder = ItemStackBuilder.fromMaterial(Material.WRITTEN_BOOK)
                .setDisplayName(Component.text("Rule - " + ruleName, TextColor.color(0xFFFF00)))
                .setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, jsonEnabledRules)
                .setBookContent(limitedComponents);

        playSound(player, Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 1.5f);
        broadcaster.sendWithPrefix("<%s>Created new Rule: %s".formatted(ColorPalette.COLOR_GREEN.asHexString(), ruleName), player);
        player.getInventory().addItem(builder.build());
        // The admin's phase config is reset only after the book has been handed over, and the
        // navigation future is completed last.
        adminPlayer.resetPhaseConfig();
        navigationFuture.complete(null);
    }

    /**
     * Book lines follow the iteration order of the map's values and then list order within each
     * group. Every rule gets one line, black name plus a green check or red cross, and only
     * enabled rules are collected for serialization.
     */
    private @NonNull CompiledRuleSummary compileRuleSummary(Map<String, List<IEventRule>> allRules) {
        List<Component> bookComponents = new ArrayList<>();
        List<IEventRule> enabledEventRules = new ArrayList<>();
        allRules.values().forEach(ruleList -> {
            for (IEventRule rule : ruleList) {
                boolean enabled = rule.isEnabled();
                Component line = Component.text(formatRuleName(rule.getName()), TextColor.color(0x000000))
                        .append(Component.text(" - " + (enabled ? "✔" : "❌"), enabled ? ColorPalette.COLOR_GREEN : ColorPalette.COLOR_RED));
                bookComponents.add(line);
                if (enabled) {
                    enabledEventRules.add(rule);
                }
            }
        });
        return new CompiledRuleSummary(bookComponents, enabledEventRules);
    }

    /**
     * Null or blank names become "Unnamed". Otherwise, for example, "PlayerJoinEvent" becomes
     * "PlayerJoin" and then "Player-Join"; only a lowercase letter followed by an uppercase one
     * gets a hyphen.
     */
    private String formatRuleName(String rawName) {
        if (rawName == null || rawName.isBlank()) return "Unnamed";
        return rawName
                .replaceFirst("Event$", "")          // remove trailing "Event"
                .replaceAll("([a-z])([A-Z])", "$1-$2"); // split on camel case
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_RULES_CREATE_LISTENER_OVERVIEW.getPath();
    }

    /**
     * Pairs the book lines with the enabled rules so that one pass over the map produces both.
     */
    private record CompiledRuleSummary(List<Component> bookComponents, List<IEventRule> enabledEventRules) {
    }
}
