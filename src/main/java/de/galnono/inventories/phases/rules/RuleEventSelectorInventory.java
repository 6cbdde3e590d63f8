/*
 * Presents seven event categories and a finish button in a three-row chest, and turns the admin
 * player's chosen rules into a written book. A category click opens the phase rule builder with
 * that category's events from the event config plus the rules the admin holds under the matching
 * key. Finish closes the chest and asks for a rule name in chat. Once a valid name arrives, all
 * the admin's rules are compiled into book lines and a JSON list of the enabled ones. The book is
 * then handed to the player, the admin's phase config is reset and the navigation future is
 * completed.
 */
package de.galnono.inventories.phases.rules;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.game.phases.IEventRule;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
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
import de.galnono.inventories.phases.PhaseRuleBuilderInventory;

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

public class RuleEventSelectorInventory extends InventoryFactoryable {
    private InventoryConfig config;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final AdminPlayerProvider adminProvider;
    private final Broadcaster broadcaster;
    private final EventConfig eventConfig;
    /**
     * Built once in the constructor and reused for every opening; its layout is applied right
     * after creation.
     */
    private final Inventory inv;
    private static final String BLOCK_EVENTS = "block-events";
    private static final String ENTITY_EVENTS = "entity-events";
    private static final String PLAYER_EVENTS = "player-events";
    private static final String WORLD_EVENTS = "world-events";
    private static final String INVENTORY_EVENTS = "inventory-events";
    private static final String VEHICLE_EVENTS = "vehicle-events";
    private static final String MISC_EVENTS = "misc-events";
    private static final String FINISH_EVENTS = "finish-events";

    @Inject
    public RuleEventSelectorInventory(final InventoryFactory factory, final NavigationRegistry navigationRegistry, final ActionResponseBuilderFactory actionResponseBuilderFactory, final EventConfig eventConfig, AdminPlayerProvider adminProvider, Broadcaster broadcaster, ISillyCore sillyCore) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.adminProvider = adminProvider;
        // Makes this object the inventory's holder; 9 * 3 gives 27 slots.
        this.inv = Bukkit.createInventory(this, 9 * 3, net.kyori.adventure.text.Component.text("Events"));
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.eventConfig = eventConfig;
        this.broadcaster = broadcaster;
        // Places the category items and the finish head into the new chest.
        getConfig().applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        AdminPlayer adminPlayer = adminProvider.getAdminPlayer(player);
        // The identifier is the tag the config stored on the clicked item, and it selects the
        // branch below.
        String modelId = getConfig().getIdentifier(e.getCurrentItem());
        EventData data = eventConfig.getData();
        // Every identifier other than finish plays the click sound here; finish plays the same
        // sound inside its own branch before closing the chest.
        if (!modelId.equals(FINISH_EVENTS)) {
            playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
        }
        switch (modelId) {
            // Every category branch navigates to the same builder path. Only the event list taken
            // from EventData and the key passed to getRules differ, and that key picks which of
            // the admin's stored rule lists is passed along.
            case BLOCK_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getBlockEvents(), adminPlayer.getRules("BlockEvents")));
            case ENTITY_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getEntityEvents(), adminPlayer.getRules("EntityEvents")));
            case PLAYER_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getPlayerEvents(), adminPlayer.getRules("PlayerEvents")));
            case WORLD_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getWorldEvents(), adminPlayer.getRules("WorldEvents")));
            case INVENTORY_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getInventoryEvents(), adminPlayer.getRules("InventoryEvents")));
            case VEHICLE_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getVehicleEvents(), adminPlayer.getRules("VehicleEvents")));
            case MISC_EVENTS -> navigationRegistry.navigate(plugin, InventoryPath.PHASE_RULE_BUILDER.getPath(), player, new PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext(data.getMiscEvents(), adminPlayer.getRules("MiscEvents")));
            // Finish does not navigate; it hands over to the chat prompt in finishRule.
            case FINISH_EVENTS -> {
                playSound(player, Sound.UI_BUTTON_CLICK, 1, 1.5f);
                finishRule(e);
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
        if (config == null || force) {
            config = new InventoryConfig(de.galnono.constants.NamespacedKeys.INVENTORY_IDENTIFIER);
            // Categories fill slots 10 to 16, the middle row minus its first and last columns;
            // each string identifier is what handleSlotLeftClick switches on.
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.STONE)
                            .setDisplayName(Component.text("Block Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to blocks", ColorPalette.COLOR_YELLOW))
                    , BLOCK_EVENTS, 10
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CREEPER_HEAD)
                            .setDisplayName(Component.text("Entity Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to entities", ColorPalette.COLOR_YELLOW))
                    , ENTITY_EVENTS, 11
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.PLAYER_HEAD)
                            .setDisplayName(Component.text("Player Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to players", ColorPalette.COLOR_YELLOW))
                    , PLAYER_EVENTS, 12
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.GRASS_BLOCK)
                            .setDisplayName(Component.text("World Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to the world", ColorPalette.COLOR_YELLOW))
                    , WORLD_EVENTS, 13
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CHEST)
                            .setDisplayName(Component.text("Inventory Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to inventories", ColorPalette.COLOR_YELLOW))
                    , INVENTORY_EVENTS, 14
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.MINECART)
                            .setDisplayName(Component.text("Vehicle Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events related to vehicles", ColorPalette.COLOR_YELLOW))
                    , VEHICLE_EVENTS, 15
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.MUSIC_DISC_5)
                            .setDisplayName(Component.text("Miscellaneous Events", ColorPalette.COLOR_ORANGE))
                            .setLore(Component.text("All events that don't fit into any other category", ColorPalette.COLOR_YELLOW))
                    , MISC_EVENTS, 16
            );
            // The finish head takes its skin from a fixed texture value and sits in slot 22, the
            // centre of the bottom row.
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.PLAYER_HEAD)
                            .texture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmY0MDRjMWI3M2E3Y2JmYzg2MDU3OGNlMDQ0ZTI3MWQxM2I3OTE2NmVhZDgwYjM2NDUxOGNmZjIzNGQ2MTIxMiJ9fX0=")
                            .setDisplayName(Component.text("Finish events", ColorPalette.COLOR_ORANGE))
                    , FINISH_EVENTS, 22
            );
        }
        return config;
    }

    /**
     * Public entry for the finish action. The chest is closed first so the player can type in
     * chat, and the name is processed only when the future returned by ask completes.
     */
    public void finishRule(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        player.closeInventory();
        actionResponseBuilderFactory.createChatResponseBuilder().withPlayer(player)
                .withTimeToRespond(30)
                .withQuestionLine(ComponentUtils.withHoverInfo(
                        Component.text("Enter the name for the rule", ColorPalette.COLOR_YELLOW),
                        Component.text("This will give you a book that can be used multiple times", ColorPalette.COLOR_YELLOW)
                                .appendNewline()
                                .append(Component.text("You might give it a sensible name so you can find it more easy", ColorPalette.COLOR_YELLOW))
                ))
                .withPredicate(text -> {
                    // Accepted names are 3 to 20 characters with no space, so "ab" and "my rule"
                    // are both refused. Each refusal plays the denied sound and sends a red reason
                    // before returning false.
                    if (text.length() < 3 || text.length() > 20) {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">The name must be between 3 and 20 characters long", player);
                        return false;
                    } else if (text.contains(" ")) {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">The name must not contain spaces", player);
                        return false;
                    }
                    return true;
                })
                .ask().thenAccept(name -> finishRule(name, player));
    }

    /**
     * Runs after a name is accepted, with the player who answered.
     */
    private void finishRule(String ruleName, Player player) {
        AdminPlayer adminPlayer = adminProvider.getAdminPlayer(player);
        // The map holds every category's rule list, so the book covers all of them, not only the
        // category opened last.
        Map<String, List<IEventRule>> allRules = adminPlayer.getAllRules();
        // With no rules, the player gets a grey notice and a sound, no book is made, and the
        // navigation future is left uncompleted.
        if (allRules == null || allRules.isEmpty()) {
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREY.asHexString() + ">There are no rules defined!", player);
            SoundLibrary.NO.playSound(player);
            return;
        }
        CompiledRuleSummary compiledRuleSummary = compileRuleSummary(allRules);
        // Only put up to 50 components into the book
        final int MAX_COMPONENTS = 50;
        // Only the book text is capped; the JSON below still carries every enabled rule. Example:
        // 73 rule lines give a book with the first 50. The sublist is copied because subList
        // returns a view backed by the summary list.
        List<Component> limitedComponents = compiledRuleSummary.bookComponents().size() > MAX_COMPONENTS ?
                new ArrayList<>(compiledRuleSummary.bookComponents().subList(0, MAX_COMPONENTS)) :
                compiledRuleSummary.bookComponents();
        // The enabled rules are serialised with a fresh Jackson mapper. If that fails, the stack
        // trace is printed, the player is told, and nothing is given or reset.
        ObjectMapper mapper = new ObjectMapper();
        String jsonEnabledRules;
        try {
            jsonEnabledRules = mapper.writeValueAsString(compiledRuleSummary.enabledEventRules());
        } catch (Exception ex) {
            ex.printStackTrace();
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">An error occurred while trying to save the rule.", player);
            return;
        }
        // The JSON is stored under the item data transfer key, so the book carries the enabled
        // rules as data while its pages show the readable summary.
        ItemStackBuilder builder = ItemStackBuilder.fromMaterial(Material.WRITTEN_BOOK)
                .setDisplayName(Component.text("Rule - " + ruleName, TextColor.color(0xFFFF00)))
                .setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, jsonEnabledRules)
                .setBookContent(limitedComponents);
        playSound(player, Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 1.5f);
        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Created new Rule: " + ruleName, player);
        player.getInventory().addItem(builder.build());
        // The reset runs only after the book and its JSON have been built from the current rules,
        // so the saved copy is taken first.
        adminPlayer.resetPhaseConfig();
        // Completing the inherited navigation future with null signals that this selector flow has
        // ended.
        navigationFuture.complete(null);
    }

    /**
     * One pass over every list in the map: each rule adds one book line, and enabled rules are
     * also collected, both in the map's iteration order.
     */
    private @NonNull CompiledRuleSummary compileRuleSummary(Map<String, List<IEventRule>> allRules) {
        List<Component> bookComponents = new ArrayList<>();
        List<IEventRule> enabledEventRules = new ArrayList<>();
        allRules.values().forEach(ruleList -> {
            for (IEventRule rule : ruleList) {
                boolean enabled = rule.isEnabled();
                // A line reads as the formatted name in black, followed by a green ✔ or a red ❌.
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
     * Pairs the book lines with the enabled rules, so one pass over the map yields both.
     */
    private record CompiledRuleSummary(List<Component> bookComponents, List<IEventRule> enabledEventRules) {
    }

    /**
     * Null or blank names fall back to Unnamed. Example: PlayerJoinEvent becomes PlayerJoin and
     * then Player-Join; the anchored pattern leaves Event alone anywhere except at the end.
     */
    private String formatRuleName(String rawName) {
        if (rawName == null || rawName.isBlank()) return "Unnamed";
        return rawName.replaceFirst("Event$", "") // Remove trailing 'Event'
                .replaceAll("([a-z])([A-Z])", "$1-$2"); // camelCase to hyphen-separated
    }

    /**
     * Path under which the navigation registry finds this selector.
     */
    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_RULE_BUILDER_EVENTS.getPath();
    }
}
