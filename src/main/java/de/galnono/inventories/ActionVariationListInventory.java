/*
 * Shows a paged chest of the stored config variations for one action of one plugin and lets a
 * player edit, delete or create them. showPlayer rebuilds the slot layout from the data manager
 * through getConfig, and handleSlotLeftClick routes clicks by the identifier stored on each item.
 * Delete and create close the chest and ask through a yes/no item prompt or a chat prompt. They
 * then change the stored configs, and on delete also the phases that reference the variation,
 * before reopening the chest with fresh contents. Each variation's lore shows its config as
 * pretty-printed JSON colored token by token by colorify.
 */
package de.galnono.inventories;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
import de.galnono.PhaseDependencyChecker;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.IPlayerItemResponseBuilder;
import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.constants.InventoryPath;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

import static de.galnono.api.util.SoundLibrary.ABORTED_OR_DENIED;
import static de.galnono.api.util.SoundLibrary.CREATED;
import static de.galnono.api.util.SoundLibrary.DELETED;
import static de.galnono.api.util.SoundLibrary.INVENTORY_CLICK;
import static de.galnono.constants.NamespacedKeys.INVENTORY_IDENTIFIER;
import static de.galnono.constants.NamespacedKeys.INVENTORY_VALUE;
import static org.bukkit.persistence.PersistentDataType.STRING;

public class ActionVariationListInventory extends BasicNavigableInventory {

    /**
     * Built by getConfig; handleSlotLeftClick reads it, so it relies on showPlayer having built it
     * before clicks arrive.
     */
    private InventoryConfig invConf;
    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final PhaseDependencyChecker phaseDependencyChecker;
    private final PhaseActionRegistry phaseActionRegistry;
    private final ObjectMapper objectMapper;
    private final PhaseConfigManager phaseConfigManager;
    private final Broadcaster broadcaster;

    //Our context
    private final Plugin targetPlugin;
    /**
     * Together with targetPlugin, selects which action's variations are listed; each variation key
     * is the third part of every lookup.
     */
    private final String actionId;

    /**
     * Six rows of nine slots: the first five rows hold up to 45 variations, the bottom row holds
     * navigation and action buttons.
     */
    private final Inventory inv;
    /**
     * Zero-based page index, changed only by the page buttons, which are placed only when a
     * previous or next page exists.
     */
    private int currentPage = 0;
    private final static int PAGE_SIZE = 45;

    private final static String VARIATION = "variation";
    private final static String NEXT_PAGE = "next_page";
    private final static String PREV_PAGE = "prev_page";
    private final static String CREATE_NEW_VARIATION = "create_new_variation";
    private final static String PAGE_INFO = "page_info";
    private final static String BACK = "back";

    private final static String C_YELLOW = "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">";
    private final static String C_GREY = "<" + ColorPalette.COLOR_GREY.asHexString() + ">";
    private final static String C_GREEN = "<" + ColorPalette.COLOR_GREEN.asHexString() + ">";
    private final static String C_BLUE = "<" + ColorPalette.COLOR_BLUE.asHexString() + ">";
    private final static String C_PINK = "<" + ColorPalette.COLOR_PINK.asHexString() + ">";
    private final static String C_RED = "<" + ColorPalette.COLOR_RED.asHexString() + ">";

    /**
     * Assisted-injection argument naming the plugin and action whose variations are listed.
     */
    public record ConfigurableActionVariationsOverviewContext(Plugin plugin, String actionId) {
    }

    @Inject
    public ActionVariationListInventory(NavigationRegistry navigationRegistry,
                                        ISillyCore sillyCore,
                                        ConfigurablePhaseActionDataManager configurablePhaseActionDataManager,
                                        ActionResponseBuilderFactory actionResponseBuilderFactory,
                                        PhaseDependencyChecker phaseDependencyChecker,
                                        PhaseActionRegistry phaseActionRegistry,
                                        ObjectMapper objectMapper,
                                        PhaseConfigManager phaseConfigManager,
                                        Broadcaster broadcaster,
                                        @Assisted ConfigurableActionVariationsOverviewContext context) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.phaseConfigManager = phaseConfigManager;
        this.broadcaster = broadcaster;
        this.inv = Bukkit.createInventory(this, 9 * 6, Component.text("Action Variations"));
        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.phaseDependencyChecker = phaseDependencyChecker;
        this.phaseActionRegistry = phaseActionRegistry;
        this.objectMapper = objectMapper;

        this.targetPlugin = context.plugin();
        this.actionId = context.actionId();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so items can't be taken out of the menu, even when the click hits an
        // unknown item.
        e.setCancelled(true);
        var identifier = invConf.getIdentifier(e.getCurrentItem());
        // Items without an identifier, such as empty slots, are ignored.
        if (identifier == null) return;
        var player = (Player) e.getWhoClicked();
        INVENTORY_CLICK.playSound(player);
        // PAGE_INFO has no case, so clicking it only plays the click sound.
        switch (identifier) {
            case VARIATION -> {
                // The variation key was stored on the item as persistent data when the page was
                // built.
                String variationId = ItemStackBuilder.clone(e.getCurrentItem())
                        .getPersistentData(INVENTORY_VALUE, STRING);
                // Shift-click deletes, matching the lore hint; a plain click opens the editor.
                if (e.isShiftClick()) {
                    handleDeleteVariation(player, variationId);
                } else {
                    handleEditVariation(player, variationId);
                }
            }
            case NEXT_PAGE -> {
                currentPage++;
                showPlayer(player);
            }
            case PREV_PAGE -> {
                currentPage--;
                showPlayer(player);
            }
            // Completes the inherited navigation future with null.
            case BACK -> navigationFuture.complete(null);
            case CREATE_NEW_VARIATION -> handleCreateVariation(player);
        }
    }

    private void handleEditVariation(Player player, String variationId) {
        // The config is read untyped and converted by Jackson into a plain map, so the editor
        // receives key/value data whatever the action's config class is.
        var config = configurablePhaseActionDataManager.getActionConfig(targetPlugin, actionId, variationId, Object.class);
        Map<String, Object> map = objectMapper.convertValue(config, new TypeReference<Map<String, Object>>() {
        });
        navigationRegistry.navigate(plugin, InventoryPath.VARIATION_OBJECT_EDITOR.getPath(), player,
                new VariationObjectEditorInventory.VariationConfigContext(targetPlugin, actionId, variationId, "", map));
    }

    private void handleDeleteVariation(Player player, String variationId) {
        // Closed before the prompt opens; the callback reopens this inventory with refreshed
        // contents after either answer.
        player.closeInventory();
        PhaseActionInfo targetInfo = new PhaseActionInfo(targetPlugin.getName(), actionId, variationId);
        // Phases still referencing this plugin, action and variation triple are listed as a
        // warning above the question.
        List<String> dependencies = phaseDependencyChecker.phasesDependingOnAction(targetInfo);
        IPlayerItemResponseBuilder builder = ItemResponseDefaults.defaultYesNoBuilder(actionResponseBuilderFactory.createItemResponseBuilder())
                .withPlayer(player)
                .withReturnToInventory(this);
        if (!dependencies.isEmpty()) {
            builder.withQuestionLine(C_RED + "Warning: This variation is still used.");
            builder.withQuestionLine(C_RED + "This action will delete action out of phase(s):");
            for (String phase : dependencies) {
                builder.withQuestionLine(C_GREY + " - " + phase);
            }
            builder.withQuestionLine("");
        }
        builder.withQuestionLine(C_RED + "Are you sure you want to delete the variation " + C_YELLOW + variationId + C_RED + "?")
                .requestUserInput()
                .thenAccept(item -> {
                    String itemId = item.getPersistentData(INVENTORY_VALUE, STRING);
                    // Only an answer item whose stored value is the string true deletes; any other
                    // item counts as a refusal.
                    if ("true".equals(itemId)) {
                        configurablePhaseActionDataManager.deleteVariation(targetPlugin, actionId, variationId);
                        // Phase configs are updated too, so no phase is left pointing at the
                        // deleted variation.
                        removeVariationFromPhases(variationId);
                        DELETED.playSound(player);
                    } else {
                        ABORTED_OR_DENIED.playSound(player);
                    }
                    showPlayer(player);
                });
    }

    private void handleCreateVariation(Player player) {
        player.closeInventory();
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(targetPlugin, actionId);
        Object defaultedConfig = registryEntry.defaultConfig();
        // Without a default config no variation can be created, and the method returns with the
        // chest already closed.
        if (defaultedConfig == null) return;

        // The pattern accepts 0 to 32 ASCII letters and digits, e.g. bossFight2 but not
        // boss-fight.
        actionResponseBuilderFactory.createChatResponseBuilder()
                .withPlayer(player)
                .withPattern(Pattern.compile("^[a-zA-Z0-9]{0,32}$"), "Letters and numbers only (max 32 chars)")
                .withReturnOnCancel(this)
                .withQuestionLine(ComponentUtils.withHoverInfo(
                        Component.text("Please enter a name for the new variation", ColorPalette.COLOR_YELLOW),
                        Component.text("Format: Letters and numbers only (max 32 chars)")))
                .ask()
                .thenAccept(variationId -> {
                    // A null lookup means the name is free; the new variation starts as the
                    // registry default converted into a map.
                    if (configurablePhaseActionDataManager.getActionConfig(targetPlugin, actionId, variationId, Object.class) == null) {
                        CREATED.playSound(player);
                        configurablePhaseActionDataManager.updateConfiguration(targetPlugin, actionId, variationId, objectMapper.convertValue(defaultedConfig, new TypeReference<Map<String, Object>>() {
                        }));
                    } else {
                        ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix(Component.text("A variation with '" + variationId + "' already exists", ColorPalette.COLOR_RED), player);
                    }
                    showPlayer(player);
                });
    }

    private void removeVariationFromPhases(String variationId) {
        PhaseActionInfo targetInfo = new PhaseActionInfo(targetPlugin.getName(), actionId, variationId);
        // Matching phases are collected into a list before any replacement happens.
        List<Phase> phasesContainingVariation = phaseConfigManager.getGamePhases().stream()
                .filter(p -> p.phaseActionInfos().contains(targetInfo))
                .toList();
        phasesContainingVariation.forEach(oldPhase -> {
            // Every entry equal to the target is dropped, keeping the order of the rest; the phase
            // is rebuilt with the shorter list and swapped in for the old one.
            var validActions = oldPhase.phaseActionInfos().stream()
                    .filter(actionInfo -> !actionInfo.equals(targetInfo))
                    .toList();
            var newPhase = oldPhase.withPhaseActionInfos(validActions);
            phaseConfigManager.replacePhase(oldPhase, newPhase);
        });
    }

    @Override
    public IInventory.WrappedNavigationFuture showPlayer(Player p) {
        // Forces a rebuild on every open so page changes, creations and deletions show up.
        getConfig(true).applyTo(inv);
        return super.showPlayer(p);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.ACTION_VARIATION_LIST.getPath();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (forceRecreate || invConf == null) {
            invConf = new InventoryConfig(INVENTORY_IDENTIFIER);
            Map<String, Object> configs = configurablePhaseActionDataManager.getAllActionConfigs(targetPlugin, actionId);
            var registryEntry = phaseActionRegistry.getActionRegistryEntry(targetPlugin, actionId);

            // Keys are sorted in natural string order so pages stay stable between rebuilds, e.g.
            // Boss10 sorts before Boss2.
            var keys = new ArrayList<>(configs.keySet()).stream().sorted().toList();
            int totalConfigs = keys.size();
            // Example: with 100 variations, page 0 covers keys 0 to 44, page 1 keys 45 to 89 and
            // page 2 keys 90 to 99, because end is clamped to the total.
            int start = currentPage * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, totalConfigs);

            for (int i = start; i < end; i++) {
                String key = keys.get(i);
                String json = convertConfigToJsonString(configs, key);
                // The lore combines the action id, the colored JSON with its newlines turned into
                // br tags, and the delete hint.
                ItemStackBuilder item = ItemStackBuilder.fromMaterial(registryEntry.material())
                        .setDisplayName(Component.text(key, ColorPalette.COLOR_WHITEISH))
                        .setLore(StringParser.parseWithNewLine(
                                C_GREY + "Variation of type: " + C_YELLOW + actionId + "<br>" +
                                        colorify(json).replaceAll("\n", "<br>") + "<br>" +
                                        C_RED + "Shift-Click to delete"))
                        .setPersistentData(INVENTORY_VALUE, STRING, key);
                // The slot is relative to the page start, so each page fills slots 0 to 44.
                invConf.addContent(item, VARIATION, i - start);
            }

            // Bottom row layout: previous at 45, back at 48, page info at 49, create at 50 and
            // next at 53.
            if (currentPage > 0) {
                invConf.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                        .setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)), PREV_PAGE, 45);
            }
            // Next is placed only when keys remain after this page.
            if (end < totalConfigs) {
                invConf.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                        .setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)), NEXT_PAGE, 53);
            }
            invConf.addContent(HeadsLibrary.PLUS_GREEN.getStack()
                    .setDisplayName(Component.text("Create New Variation", ColorPalette.COLOR_GREEN)), CREATE_NEW_VARIATION, 50);
            // The displayed page number is one-based.
            invConf.addContent(HeadsLibrary.INFO_ICON.getStack()
                    .setDisplayName(Component.text("Page " + (currentPage + 1), ColorPalette.COLOR_BLUE)), PAGE_INFO, 49);
            invConf.addContent(HeadsLibrary.YELLOW_CROSS.getStack()
                    .setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW)), BACK, 48);
        }
        return invConf;
    }

    private String convertConfigToJsonString(Map<String, Object> configs, String key) {
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(configs.get(key));
        } catch (JsonProcessingException e) {
            // A failed serialization shows the text Error in the lore instead of aborting the
            // whole page.
            return "Error";
        }
    }


    /**
     * Alternatives are tried left to right at each position, so a quoted word followed by a colon
     * is colored as a key before the string alternative can match it. Keys containing characters
     * other than word characters, such as a dash, fall through to the string color.
     */
    private static final Pattern JSON_PATTERN = Pattern.compile(
            "(\"\\w+\"(?=\\s*:))|" +     // Keys in quotes followed by colon
                    "(:|\\{|}|\\[|]|,)|" +       // Structural tokens
                    "(\"(?:\\\\\"|[^\"])*\")" +  // String values (handles escaped quotes)
                    "|(-?\\d+\\.?\\d*)" +        // Numbers (integers/floats)
                    "|(true|false|null)");       // Boolean/null values

    /**
     * Copies text between matches unchanged and prefixes each token with the color tag of its
     * group; tags are never closed, so each one holds until the next. Example: {"hp": 20} becomes
     * grey {, yellow "hp", grey :, the space unchanged, blue 20, grey }. Null input returns null.
     */
    public static String colorify(String json) {
        if (json == null) return null;

        StringBuilder sb = new StringBuilder();
        Matcher matcher = JSON_PATTERN.matcher(json);

        int lastEnd = 0;
        while (matcher.find()) {
            sb.append(json, lastEnd, matcher.start());

            if (matcher.group(1) != null) {
                sb.append(C_YELLOW).append(matcher.group(1));
            } else if (matcher.group(2) != null) {
                sb.append(C_GREY).append(matcher.group(2));
            } else if (matcher.group(3) != null) {
                sb.append(C_GREEN).append(matcher.group(3));
            } else if (matcher.group(4) != null) {
                sb.append(C_BLUE).append(matcher.group(4));
            } else if (matcher.group(5) != null) {
                sb.append(C_PINK).append(matcher.group(5));
            }

            lastEnd = matcher.end();
        }
        // Any text after the last match is appended unchanged.
        sb.append(json.substring(lastEnd));

        return sb.toString();
    }
}
