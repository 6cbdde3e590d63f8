/*
 * Shows the fields of one level of an action variation's configuration as items in a three-row
 * chest and lets a player edit them. The constructor looks up the action's registry entry,
 * collects the config class's fields and the current values for the context path, then renders the
 * first page. getConfig lays out up to 18 field items per page and tags each with its field name
 * and ObjectType name, and handleSlotLeftClick reads those tags back so handleObjectType can
 * choose how to edit the field. Numbers and strings are asked for in chat, booleans flip at once,
 * and objects, enums and arrays open other inventories with a context whose path goes one level
 * deeper. After each edit the full context data map is handed to the data manager and the
 * inventory is rendered again from the shared currentPage and partConfig.
 */
package de.galnono.inventories;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.PredicateResolver;
import de.galnono.api.annotations.config.GuiDescription;
import de.galnono.api.annotations.config.GuiIcon;
import de.galnono.api.annotations.config.GuiName;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class VariationObjectEditorInventory extends BasicNavigableInventory {

    /**
     * Edit category of a field; getConfig stores the constant's name as a string on each item and
     * the click handler turns it back with valueOf, so renaming a constant changes what is stored
     * and parsed.
     */
    public enum ObjectType {
        INTEGER,
        LONG,
        SHORT,
        DOUBLE,
        STRING,
        BOOLEAN,
        OBJECT,
        ENUM,
        ARRAY;

        /**
         * Checks run in order and the first match wins, with boxed and primitive forms treated
         * alike; e.g. Integer[] fails every scalar check and hits isArray, giving ARRAY, a List
         * also gives ARRAY, while Float, char or a Map match nothing and fall through to OBJECT.
         */
        public static ObjectType fromClass(Class<?> clazz) {
            if (clazz.isEnum()) {
                return ENUM;
            }
            if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
                return INTEGER;
            }
            if (clazz.equals(Long.class) || clazz.equals(long.class)) {
                return LONG;
            }
            if (clazz.equals(Short.class) || clazz.equals(short.class)) {
                return SHORT;
            }
            if (clazz.equals(Double.class) || clazz.equals(double.class)) {
                return DOUBLE;
            }
            if (clazz.equals(String.class)) {
                return STRING;
            }
            if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
                return BOOLEAN;
            }
            if (clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
                return ARRAY;
            }
            return OBJECT;
        }
    }

    /**
     * Says which variation of which action is being edited and where inside its config; path is
     * dot-separated, with null or empty meaning the root, and data is the full map handed to the
     * data manager after each edit.
     */
    public record VariationConfigContext(
            Plugin plugin,
            String actionId,
            String variationId,
            String path,
            Map<String, Object> data
    ) {
    }

    /**
     * Values at the current path, keyed by Java field name; getConfig reads it for the lore and
     * every edit writes into it.
     */
    private final Map<String, Object> partConfig;
    /**
     * Fields of the config class at the current path; their order sets both the slot order and
     * which page a field lands on.
     */
    private final Field[] partConfigFields;
    /**
     * Rebuilt on every render; the click handler needs it to map a clicked item to its identifier,
     * so it must exist before the first click.
     */
    private InventoryConfig invConf;
    private final ActionResponseBuilderFactory responseBuilderFactory;
    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;
    private final VariationConfigContext context;

    private final Inventory inv;
    /**
     * Zero-based; the page buttons change it and getConfig uses it to choose which fields to show.
     */
    private int currentPage = 0;
    /**
     * Two full rows of nine; slots 0 to 17 hold fields and the third row holds navigation and
     * info.
     */
    private static final int ITEMS_PER_PAGE = 18;

    /**
     * Identifiers attached to items in getConfig and matched in the click handler's switch.
     */
    private static final String FIELD = "field";
    private static final String BACK = "back";
    private static final String PREVIOUS_PAGE = "prev_page";
    private static final String NEXT_PAGE = "next_page";

    @Inject
    public VariationObjectEditorInventory(
            NavigationRegistry navigationRegistry,
            ISillyCore sillyCore,
            ActionResponseBuilderFactory responseBuilderFactory,
            ConfigurablePhaseActionDataManager configurablePhaseActionDataManager,
            PhaseActionRegistry phaseActionRegistry,
            @Assisted VariationConfigContext context
    ) {
        super(navigationRegistry, sillyCore.getPlugin());
        // Supplies both the display name for the title and the config class whose fields are
        // listed.
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(context.plugin(), context.actionId());

        // 27 slots gives three rows; passing this as holder ties the Bukkit inventory to this
        // object.
        this.inv = Bukkit.createInventory(this, 27, StringParser.parse("Variation: " + registryEntry.name()));
        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
        this.responseBuilderFactory = responseBuilderFactory;
        this.context = context;
        // Fields are resolved for the context path first, then the values at that same path, so
        // names in the two line up.
        this.partConfigFields = ConfigTraverser.traverseConfigClass(context.path(), registryEntry.configClass());
        this.partConfig = ConfigTraverser.traverseConfig(context);

        // Renders once here so invConf is set before any click arrives.
        getConfig(true).applyTo(inv);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.VARIATION_OBJECT_EDITOR.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so the player can never take or move the display items, whatever the
        // identifier.
        e.setCancelled(true);
        String identifier = invConf.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();

        // The info item's "info" identifier has no case here, so clicking it does nothing.
        switch (identifier) {
            case FIELD -> {
                // Reads back the two tags written in getConfig: the Java field name and the
                // ObjectType name.
                String fieldPathPart = ItemStackBuilder.clone(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                ObjectType objectType = ObjectType.valueOf(
                    ItemStackBuilder.clone(e.getCurrentItem()).getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING)
                );
                handleObjectType(objectType, fieldPathPart, player);
            }
            case NEXT_PAGE -> {
                // The next button only appears when fields remain past this page, so the increment
                // stays in range for clicks on it.
                currentPage++;
                getConfig(true).applyTo(inv);
            }
            case PREVIOUS_PAGE -> {
                currentPage--;
                getConfig(true).applyTo(inv);
            }
            // Completing the navigation future with null hands control back to whatever opened
            // this inventory.
            case BACK -> navigationFuture.complete(null);
        }
    }

    private void handleObjectType(ObjectType objectType, String fieldPathPart, Player player) {
        // Child path for nested editors; e.g. path "rewards" and field "item" gives
        // "rewards.item", while at the root it is just "item".
        String newPath = context.path() != null && !context.path().isEmpty() ? context.path() + "." + fieldPathPart : fieldPathPart;
        switch (objectType) {
            case INTEGER -> {
                // An unknown field name leaves the click without effect and the inventory stays
                // open.
                Field field = ConfigTraverser.getField(partConfigFields, fieldPathPart);
                if (field == null) {
                    return;
                }
                // Closed before the prompt so the player can type in chat; cancel or timeout
                // reopens this inventory.
                player.closeInventory();
                // Hover text explains the accepted input, falling back to a generic hint when the
                // resolver gives none.
                String predicateInfo = PredicateResolver.resolveIntegerPredicateMessage(field);
                if (predicateInfo == null) {
                    predicateInfo = "Input must be a number";
                }

                responseBuilderFactory
                        .createChatResponseBuilder()
                        .withPredicate(PredicateResolver.resolveIntegerPredicates(field))
                        .withQuestionLine(ComponentUtils.withHoverInfo(Component.text("Enter a value for " + fieldPathPart),
                                Component.text(predicateInfo, ColorPalette.COLOR_YELLOW))
                        )
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask().thenAccept((text) -> {
                            // Runs after the prompt completes with the answer text; the value is
                            // stored boxed as Integer, the whole data map is saved, and showPlayer
                            // re-renders so the lore shows the new value.
                            int intValue = Integer.parseInt(text);
                            partConfig.put(fieldPathPart, intValue);
                            configurablePhaseActionDataManager.updateConfiguration(context.plugin, context.actionId, context.variationId, context.data);
                            showPlayer(player);
                        });
            }
            case LONG -> {
                Field field = ConfigTraverser.getField(partConfigFields, fieldPathPart);
                if (field == null) {
                    return;
                }
                player.closeInventory();

                // Same flow as INTEGER, but the predicate comes from the long resolver and the
                // hover text is fixed.
                responseBuilderFactory
                        .createChatResponseBuilder()
                        .withPredicate(PredicateResolver.resolveLongPredicates(field))
                        .withQuestionLine(ComponentUtils.withHoverInfo(Component.text("Enter a value for " + fieldPathPart),
                                Component.text("Input must be a long number", ColorPalette.COLOR_YELLOW))
                        )
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask().thenAccept((text) -> {
                            // Stored boxed as Long so the map keeps the field's own width.
                            long longValue = Long.parseLong(text);
                            partConfig.put(fieldPathPart, longValue);
                            configurablePhaseActionDataManager.updateConfiguration(context.plugin, context.actionId, context.variationId, context.data);
                            showPlayer(player);
                        });
            }
            case SHORT -> {
                Field field = ConfigTraverser.getField(partConfigFields, fieldPathPart);
                if (field == null) {
                    return;
                }
                player.closeInventory();

                // Same flow as LONG, with the short resolver.
                responseBuilderFactory
                        .createChatResponseBuilder()
                        .withPredicate(PredicateResolver.resolveShortPredicates(field))
                        .withQuestionLine(ComponentUtils.withHoverInfo(Component.text("Enter a value for " + fieldPathPart),
                                Component.text("Input must be a short number", ColorPalette.COLOR_YELLOW))
                        )
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask().thenAccept((text) -> {
                            // Stored boxed as Short.
                            short shortValue = Short.parseShort(text);
                            partConfig.put(fieldPathPart, shortValue);
                            configurablePhaseActionDataManager.updateConfiguration(context.plugin, context.actionId, context.variationId, context.data);
                            showPlayer(player);
                        });
            }
            case DOUBLE -> {
                Field field = ConfigTraverser.getField(partConfigFields, fieldPathPart);
                if (field == null) {
                    return;
                }
                player.closeInventory();

                responseBuilderFactory
                        .createChatResponseBuilder()
                        .withPredicate(text -> {
                            try {
                                Double.parseDouble(text);
                                return true;
                            } catch (NumberFormatException ex) {
                                return false;
                            }
                        })
                        .withQuestionLine(ComponentUtils.withHoverInfo(Component.text("Enter a value for " + fieldPathPart),
                                Component.text("Input must be a double number", ColorPalette.COLOR_YELLOW))
                        )
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask().thenAccept((text) -> {
                            double doubleValue = Double.parseDouble(text);
                            partConfig.put(fieldPathPart, doubleValue);
                            configurablePhaseActionDataManager.updateConfiguration(context.plugin, context.actionId, context.variationId, context.data);
                            showPlayer(player);
                        });
            }
            case STRING -> {
                // Text is stored exactly as typed, with the predicate and its message resolved
                // from the field.
                player.closeInventory();
                Field field = ConfigTraverser.getField(partConfigFields, fieldPathPart);
                String predicateInfo = PredicateResolver.resolveStringPredicateMessage(field);
                if (predicateInfo == null) {
                    predicateInfo = "Input must be any string";
                }
                Predicate<String> predicate = PredicateResolver.resolveStringPredicates(field);

                responseBuilderFactory.createChatResponseBuilder()
                        .withQuestionLine(ComponentUtils.withHoverInfo(Component.text("Enter a value for " + fieldPathPart),
                                Component.text(predicateInfo)
                        ))
                        .withPlayer(player)
                        .withPredicate(predicate)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask().thenAccept((text) -> {
                            partConfig.put(fieldPathPart, text);
                            configurablePhaseActionDataManager.updateConfiguration(context.plugin, context.actionId, context.variationId, context.data);
                            showPlayer(player);
                        });
            }
            case BOOLEAN -> {
                // Flips the current value without any prompt and saves at once; e.g. true becomes
                // false and the re-render shows the new value.
                boolean enabled = (boolean) partConfig.get(fieldPathPart);
                partConfig.put(fieldPathPart, !enabled);
                configurablePhaseActionDataManager.updateConfiguration(context.plugin, context.actionId, context.variationId, context.data);
                showPlayer(player);
            }
            // Opens a new instance of this same editor one level deeper, so nested objects are
            // entered one click at a time and Back returns here.
            case OBJECT -> navigationRegistry.navigate(
                    plugin, getInventoryPath(), player,
                    new VariationObjectEditorInventory.VariationConfigContext(
                            context.plugin(),
                            context.actionId(),
                            context.variationId(),
                            newPath,
                            context.data()
                    )
            );
            case ENUM -> {
                Field field = ConfigTraverser.getField(partConfigFields, fieldPathPart);
                if (field == null) {
                    return;
                }
                // The field's declared type is the enum class whose constants the selector offers.
                Class<?> enumClass = field.getType();
                EnumSelectorInventory.EnumSelectorContext enumContext =
                        new EnumSelectorInventory.EnumSelectorContext(context, fieldPathPart, null, enumClass);
                navigationRegistry.navigate(plugin, InventoryPath.ENUM_SELECTOR.getPath(), player, enumContext);
            }
            // Arrays and collections go to a separate editor, given the child path and the same
            // data map.
            case ARRAY ->
                    navigationRegistry.navigate(plugin, InventoryPath.VARIATION_ARRAY_EDITOR.getPath(), player,
                            new VariationConfigContext(context.plugin(), context.actionId(), context.variationId, newPath, context.data)
                    );
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Every caller in this class passes true, so each render builds a fresh layout from the
        // current page and values.
        if (forceRecreate || invConf == null) {
            invConf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            // Page window; e.g. 40 fields: page 0 shows 0 to 17, page 1 shows 18 to 35, page 2
            // shows 36 to 39.
            int start = currentPage * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, partConfigFields.length);

            for (int i = start; i < end; i++) {
                Field field = partConfigFields[i];
                // NAME_TAG unless @GuiIcon names another material.
                Material material = Material.NAME_TAG;
                if (field.isAnnotationPresent(GuiIcon.class)) {
                    material = field.getAnnotation(GuiIcon.class).value();
                }

                // Uses the Java field name unless @GuiName gives a label; either way it is
                // prefixed with the orange colour.
                String displayName = ColorPalette.ORANGE + field.getName();
                if (field.isAnnotationPresent(GuiName.class)) {
                    displayName = ColorPalette.ORANGE + field.getAnnotation(GuiName.class).value();
                }

                String lore = ColorPalette.YELLOW + "Value: ";
                // Looked up by Java field name; a missing key is concatenated as the text "null".
                Object value = partConfig.get(field.getName());
                lore += value;
                // A @GuiDescription replaces the default lore completely; %value% takes the
                // current value and every <br> gets a grey prefix so each new line keeps the
                // colour.
                if (field.isAnnotationPresent(GuiDescription.class)) {
                    lore = ColorPalette.GREY + field.getAnnotation(GuiDescription.class)
                            .value()
                            .replace("%value%", String.valueOf(value))
                            .replace("<br>", "<br>" + ColorPalette.GREY);
                }

                // Slot i - start puts each page's first field in slot 0; the two tags are what the
                // click handler reads back.
                invConf.addContent(ItemStackBuilder
                        .fromMaterial(material)
                        .setDisplayName(StringParser.parse(displayName))
                        .setLore(StringParser.parseWithNewLine(lore))
                        .hideAttributes()
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, field.getName())
                        .setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, ObjectType.fromClass(field.getType()).name())
                        , FIELD, i - start
                );
            }

            // Previous goes in slot 18, the first of the bottom row; its label is the one-based
            // number of the previous page, e.g. "Previous Page (1)" while on index 1.
            if (currentPage > 0) {
                invConf.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON
                                .getStack()
                                .setDisplayName(Component.text("Previous Page (" + currentPage + ")", ColorPalette.COLOR_YELLOW)),
                        PREVIOUS_PAGE, ITEMS_PER_PAGE
                );
            }

            // Shown only when fields remain after this page; slot 26 is the last in the chest, and
            // currentPage + 2 is the one-based next page, e.g. 3 while on index 1.
            if (end < partConfigFields.length) {
                invConf.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON
                                .getStack()
                                .setDisplayName(Component.text("Next Page (" + (currentPage + 2) + ")", ColorPalette.COLOR_YELLOW)),
                        NEXT_PAGE, ITEMS_PER_PAGE + 8
                );
            }

            // Info in slot 21 shows the one-based page and the path, or "root" when the path is
            // null or empty.
            invConf.addContent(HeadsLibrary.INFO_ICON
                            .getStack()
                            .setDisplayName(Component.text("Info", ColorPalette.COLOR_BLUE))
                            .setLore(StringParser.parseWithNewLine(
                                    "<" + ColorPalette.COLOR_ORANGE + ">Page: " + "<" + ColorPalette.COLOR_GREEN + ">" + (currentPage + 1) + "<br>" +
                                    "<" + ColorPalette.COLOR_ORANGE + ">Path: " + "<" + ColorPalette.COLOR_GREEN + ">" + (context.path() != null && !context.path().isEmpty() ? context.path() : "root")
                            )),
                    "info", 21
            );

            // Slot 22 sits beside the info item in the bottom row.
            invConf.addContent(HeadsLibrary.YELLOW_CROSS
                            .getStack()
                            .setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW)),
                    BACK, 22
            );
        }
        return invConf;
    }

    @Override
    public IInventory.WrappedNavigationFuture showPlayer(Player player) {
        // Rebuilt before showing so values changed by a chat prompt, a toggle or a child editor
        // are shown.
        getConfig(true).applyTo(inv);
        return super.showPlayer(player);
    }
}
