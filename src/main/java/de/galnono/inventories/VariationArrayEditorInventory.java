/*
 * Lets a player view and change one list-valued field inside a phase action variation's
 * configuration. On construction it resolves the field's element type from the registered action's
 * config class, copies the stored list out of the config map into arrayData, and lays out a
 * 54-slot inventory. Element clicks edit or delete by index and the add button appends. Each
 * change this class applies itself writes a fresh copy of arrayData back into the parent map and
 * persists the whole variation data. Map elements and enum values are handed to other inventories
 * through the navigation registry, while other primitives are gathered through chat or yes/no item
 * prompts.
 */
package de.galnono.inventories;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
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
import de.galnono.inventories.VariationObjectEditorInventory.ObjectType;
import de.galnono.inventories.VariationObjectEditorInventory.VariationConfigContext;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Inventory holder for the array editor; it is passed to Bukkit.createInventory as the owner of
 * its own inventory.
 */
public class VariationArrayEditorInventory extends BasicNavigableInventory {

    /**
     * Carries plugin, action id, variation id, the dotted path of the edited field and the root
     * data map that updateArrayInConfig persists.
     */
    private final VariationConfigContext context;
    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;
    private final ActionResponseBuilderFactory responseBuilderFactory;
    private final PhaseActionRegistry phaseActionRegistry;
    /**
     * Created once in the constructor; each refresh replaces its contents through
     * InventoryConfig.applyTo rather than creating a new inventory.
     */
    private final Inventory inv;

    /**
     * Working copy of the field's elements in stored order; the position of each element is also
     * its display slot and the index stored on its item.
     */
    private final List<Object> arrayData;
    /**
     * Stays null when ConfigTraverser resolves no element type, and then arrayElementObjectType is
     * null too.
     */
    private final Class<?> elementType;
    private final ObjectType arrayElementObjectType;
    /**
     * Cached layout, rebuilt by getConfig when forced or when still null; click handling reads
     * identifiers from it.
     */
    private InventoryConfig invConf;

    /**
     * Identifiers attached to items so a click can be mapped back to the button or element it came
     * from.
     */
    private static final String ABORT_BUTTON = "abort";
    private static final String ARRAY_ELEMENT = "element";
    private static final String ADD_ELEMENT = "add_element";

    @Inject
    public VariationArrayEditorInventory(
            NavigationRegistry navigationRegistry,
            ISillyCore sillyCore,
            ActionResponseBuilderFactory responseBuilderFactory,
            ConfigurablePhaseActionDataManager configurablePhaseActionDataManager,
            PhaseActionRegistry phaseActionRegistry,
            @Assisted VariationConfigContext context) {
        super(navigationRegistry, sillyCore.getPlugin());

        // The registry entry is needed twice here: its name for the title and its config class for
        // resolving the element type.
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(context.plugin(), context.actionId());
        // 6 rows of 9 give 54 slots; slots 0 to 44 hold elements and the bottom row, slots 45 to
        // 53, holds the controls.
        this.inv = Bukkit.createInventory(this, 6 * 9, StringParser.parse("Array Editor: " + registryEntry.name()));

        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
        this.responseBuilderFactory = responseBuilderFactory;
        this.phaseActionRegistry = phaseActionRegistry;
        this.context = context;
        this.arrayData = new ArrayList<>();

        // Get the element type from the field class
        this.elementType = ConfigTraverser.getArrayElementType(context.path(), registryEntry.configClass());
        // The object type chooses the path for clicks and adds: map elements go to the object
        // editor, everything else to the primitive handlers.
        this.arrayElementObjectType = elementType != null ? ObjectType.fromClass(elementType) : null;

        // Runs after context is assigned because it reads from it, and before the first getConfig
        // so the initial layout already shows the stored elements.
        reloadFromConfig();
        getConfig(true).applyTo(inv);
    }

    /**
     * Gets the last part of a path string.
     * For example, from "pathA.pathB.pathC" returns "pathC".
     */
    private String getLastPathPart(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        String[] parts = path.split("\\.");
        return parts[parts.length - 1];
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.VARIATION_ARRAY_EDITOR.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled so the player cannot take or move the displayed items.
        e.setCancelled(true);
        // Items whose identifier is not one of the three constants, such as the "info" item, match
        // no case and the click does nothing.
        String identifier = invConf.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();

        switch (identifier) {
            case ARRAY_ELEMENT -> {
                // The index is read from the item's persistent data written in getConfig, where it
                // equals the element's position in arrayData.
                int index = ItemStackBuilder.clone(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER);
                // A shift-click is treated as delete, a plain left click as edit.
                handleElementClick(index, player, e.isShiftClick());
            }
            case ADD_ELEMENT -> handleAddElement(player);
            // Completes the inherited navigation future with null; changes already made were
            // written by updateArrayInConfig at the time, so this does not undo them.
            case ABORT_BUTTON -> navigationFuture.complete(null);
        }
    }

    /**
     * Dispatches an element click to delete, object editing or primitive editing, depending on the
     * shift flag and the element type.
     */
    private void handleElementClick(int index, Player player, boolean isDelete) {
        if (isDelete) {
            // index is an int, so List.remove(int) runs and later elements shift left; removing 1
            // from [a, b, c] leaves [a, c], with c now at index 1.
            arrayData.remove(index);
            updateArrayInConfig();
            // false skips reloading because arrayData is already current; the rebuild renumbers
            // the items so their stored indexes match the shifted list again.
            showPlayer(player, false);
            return;
        }

        if (arrayElementObjectType == ObjectType.OBJECT) {
            @SuppressWarnings("unchecked")
            Map<String, Object> elementMap = (Map<String, Object>) arrayData.get(index);
            // Appends the index in brackets, so path "rewards.items" and index 2 give
            // "rewards.items[2]".
            String newPath = context.path() + "[" + index + "]";
            VariationConfigContext newContext = new VariationConfigContext(
                    context.plugin(),
                    context.actionId(),
                    context.variationId(),
                    newPath,
                    elementMap
            );
            // The element map itself is handed over, so the object editor works on the same map
            // instance that arrayData holds.
            navigationRegistry.navigate(plugin, InventoryPath.VARIATION_OBJECT_EDITOR.getPath(), player, newContext);
        } else {
            handlePrimitiveEdit(index, player);
        }
    }

    /**
     * Appends a new element; map elements are created empty and edited at once, other types are
     * asked for first.
     */
    private void handleAddElement(Player player) {
        if (arrayElementObjectType == ObjectType.OBJECT) {
            Map<String, Object> newElement = new HashMap<>();
            // The empty map is added and saved before navigating, so the index in the new path
            // already refers to an existing element.
            arrayData.add(newElement);
            updateArrayInConfig();

            // The new element is last, so with three elements before the add it gets index 3 and
            // path "...[3]".
            int newIndex = arrayData.size() - 1;
            String newPath = context.path() + "[" + newIndex + "]";
            VariationConfigContext newContext = new VariationConfigContext(
                    context.plugin(),
                    context.actionId(),
                    context.variationId(),
                    newPath,
                    newElement
            );
            navigationRegistry.navigate(plugin, InventoryPath.VARIATION_OBJECT_EDITOR.getPath(), player, newContext);
        } else {
            handlePrimitiveAdd(player);
        }
    }

    /**
     * Replaces the element at index with a value of the resolved type; chat-prompted cases write
     * only once the answer arrives in thenAccept.
     */
    private void handlePrimitiveEdit(int index, Player player) {
        // Closed first so the player can type the answer in chat; currentValue is captured before
        // the prompt for the question text.
        player.closeInventory();
        Object currentValue = arrayData.get(index);

        switch (arrayElementObjectType) {
            case STRING -> {
                responseBuilderFactory.createChatResponseBuilder()
                        .withQuestionLine(Component.text("Enter new value (current: " + currentValue + ")"))
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask()
                        .thenAccept(text -> {
                            arrayData.set(index, text);
                            updateArrayInConfig();
                            showPlayer(player, false);
                        });
            }
            case INTEGER -> {
                responseBuilderFactory.createChatResponseBuilder()
                        .withPredicate(t -> {
                            try {
                                Integer.parseInt(t);
                                return true;
                            } catch (NumberFormatException e) {
                                return false;
                            }
                        })
                        .withQuestionLine(Component.text("Enter new value (current: " + currentValue + ")"))
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask()
                        .thenAccept(text -> {
                            // Parsed again here because the prompt hands back the raw text; the
                            // stored element becomes an Integer.
                            arrayData.set(index, Integer.parseInt(text));
                            updateArrayInConfig();
                            showPlayer(player, false);
                        });
            }
            case LONG -> {
                responseBuilderFactory.createChatResponseBuilder()
                        .withPredicate(t -> {
                            try {
                                Long.parseLong(t);
                                return true;
                            } catch (NumberFormatException e) {
                                return false;
                            }
                        })
                        .withQuestionLine(Component.text("Enter new value (current: " + currentValue + ")"))
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask()
                        .thenAccept(text -> {
                            arrayData.set(index, Long.parseLong(text));
                            updateArrayInConfig();
                            showPlayer(player, false);
                        });
            }
            case SHORT -> {
                responseBuilderFactory.createChatResponseBuilder()
                        .withPredicate(t -> {
                            try {
                                Short.parseShort(t);
                                return true;
                            } catch (NumberFormatException e) {
                                return false;
                            }
                        })
                        .withQuestionLine(Component.text("Enter new value (current: " + currentValue + ")"))
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask()
                        .thenAccept(text -> {
                            arrayData.set(index, Short.parseShort(text));
                            updateArrayInConfig();
                            showPlayer(player, false);
                        });
            }
            case DOUBLE -> {
                responseBuilderFactory.createChatResponseBuilder()
                        .withPredicate(t -> {
                            try {
                                Double.parseDouble(t);
                                return true;
                            } catch (NumberFormatException e) {
                                return false;
                            }
                        })
                        .withQuestionLine(Component.text("Enter new value (current: " + currentValue + ")"))
                        .withPlayer(player)
                        .withReturnOnCancel(this)
                        .withReturnOnTimeout(this)
                        .withTimeToRespond(300)
                        .ask()
                        .thenAccept(text -> {
                            arrayData.set(index, Double.parseDouble(text));
                            updateArrayInConfig();
                            showPlayer(player, false);
                        });
            }
            case BOOLEAN -> {
                // A boolean is not prompted for. A click flips the stored value and writes it
                // to the config through updateArrayInConfig.
                arrayData.set(index, !((Boolean) arrayData.get(index)));
                updateArrayInConfig();
                showPlayer(player, false);
            }
            case ENUM -> {
                // Nothing is written to arrayData here; showPlayer(player) reloads arrayData from
                // the config before the next display.
                EnumSelectorInventory.EnumSelectorContext enumContext = new EnumSelectorInventory.EnumSelectorContext(
                        context,
                        null,
                        index,
                        elementType
                );
                navigationRegistry.navigate(plugin, InventoryPath.ENUM_SELECTOR.getPath(), player, enumContext);
            }

        }
    }

    /**
     * Asks for a value of the resolved type and appends it; like editing, the chat cases append
     * only once an answer arrives.
     */
    private void handlePrimitiveAdd(Player player) {
        player.closeInventory();
        switch (arrayElementObjectType) {
            case STRING -> responseBuilderFactory.createChatResponseBuilder()
                    .withQuestionLine(Component.text("Enter new string value"))
                    .withPlayer(player)
                    .withReturnOnCancel(this)
                    .withReturnOnTimeout(this)
                    .withTimeToRespond(300)
                    .ask()
                    .thenAccept(text -> {
                        arrayData.add(text);
                        updateArrayInConfig();
                        showPlayer(player, false);
                    });
            case INTEGER -> responseBuilderFactory.createChatResponseBuilder()
                    .withPredicate(t -> {
                        try {
                            Integer.parseInt(t);
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    })
                    .withQuestionLine(Component.text("Enter new integer value"))
                    .withPlayer(player)
                    .withReturnOnCancel(this)
                    .withReturnOnTimeout(this)
                    .withTimeToRespond(300)
                    .ask()
                    .thenAccept(text -> {
                        arrayData.add(Integer.parseInt(text));
                        updateArrayInConfig();
                        showPlayer(player, false);
                    });
            case LONG -> responseBuilderFactory.createChatResponseBuilder()
                    .withPredicate(t -> {
                        try {
                            Long.parseLong(t);
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    })
                    .withQuestionLine(Component.text("Enter new long value"))
                    .withPlayer(player)
                    .withReturnOnCancel(this)
                    .withReturnOnTimeout(this)
                    .withTimeToRespond(300)
                    .ask()
                    .thenAccept(text -> {
                        arrayData.add(Long.parseLong(text));
                        updateArrayInConfig();
                        showPlayer(player, false);
                    });
            case SHORT -> responseBuilderFactory.createChatResponseBuilder()
                    .withPredicate(t -> {
                        try {
                            Short.parseShort(t);
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    })
                    .withQuestionLine(Component.text("Enter new short value"))
                    .withPlayer(player)
                    .withReturnOnCancel(this)
                    .withReturnOnTimeout(this)
                    .withTimeToRespond(300)
                    .ask()
                    .thenAccept(text -> {
                        arrayData.add(Short.parseShort(text));
                        updateArrayInConfig();
                        showPlayer(player, false);
                    });
            case DOUBLE -> responseBuilderFactory.createChatResponseBuilder()
                    .withPredicate(t -> {
                        try {
                            Double.parseDouble(t);
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    })
                    .withQuestionLine(Component.text("Enter new double value"))
                    .withPlayer(player)
                    .withReturnOnCancel(this)
                    .withReturnOnTimeout(this)
                    .withTimeToRespond(300)
                    .ask()
                    .thenAccept(text -> {
                        arrayData.add(Double.parseDouble(text));
                        updateArrayInConfig();
                        showPlayer(player, false);
                    });
            case BOOLEAN -> {
                player.closeInventory();
                // Booleans use a yes/no item prompt instead of chat, built from
                // ItemResponseDefaults and returning to this inventory.
                CompletableFuture<ItemStackBuilder> future = ItemResponseDefaults.defaultYesNoBuilder(responseBuilderFactory.createItemResponseBuilder())
                        .withPlayer(player)
                        .withReturnToInventory(this)
                        .withQuestionLine(ComponentUtils.withHoverInfo(Component.text("Determine a value for " + context.path()), Component.text("Possible values: true, false")))
                        .requestUserInput();
                future.thenAccept(item -> {
                    // The chosen item carries its answer as a string; "true" stores true and any
                    // other value stores false.
                    String identifier = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                    if (identifier.equals("true")) {
                        arrayData.add(true);
                    } else {
                        arrayData.add(false);
                    }
                    updateArrayInConfig();
                });
            }
            case ENUM -> {
                EnumSelectorInventory.EnumSelectorContext enumContext = new EnumSelectorInventory.EnumSelectorContext(
                        context,
                        null,
                        arrayData.size(),
                        elementType
                );
                navigationRegistry.navigate(plugin, InventoryPath.ENUM_SELECTOR.getPath(), player, enumContext);
            }

        }
    }

    /**
     * Writes arrayData back and persists it; called after every local change so the stored config
     * never lags behind the list.
     */
    private void updateArrayInConfig() {
        // Resolves the map that holds the edited field, and the last path part is the field's key
        // in it.
        Map<String, Object> partConfig = ConfigTraverser.traverseConfig(context);
        String lastPathPart = getLastPathPart(context.path());
        // Stores a copy, so later edits to arrayData do not reach the config map until the next
        // call; a field stored as a Java array becomes a list from here on.
        partConfig.put(lastPathPart, new ArrayList<>(arrayData));
        // The whole root data map from the context is persisted, not just the changed part, keyed
        // by plugin, action and variation.
        configurablePhaseActionDataManager.updateConfiguration(context.plugin(), context.actionId(), context.variationId(), context.data());
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inv;
    }

    /**
     * Returns the cached layout, rebuilding it when forced or missing; every refresh forces a
     * rebuild so item lore matches arrayData.
     */
    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (forceRecreate || invConf == null) {
            invConf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            // Add array elements
            for (int i = 0; i < arrayData.size() && i < 45; i++) {
                Object element = arrayData.get(i);
                Material material = Material.PAPER;
                String displayName = "Element " + i;
                String lore = "<" + ColorPalette.COLOR_GREY.asHexString() + ">Value: <"
                        + ColorPalette.COLOR_GREEN.asHexString() + ">" + element.toString() + "<br><"
                        + ColorPalette.COLOR_YELLOW.asHexString() + ">Click to edit<br><"
                        + ColorPalette.COLOR_RED.asHexString() + ">Shift-Click to delete";

                // The element's index is used both as its slot and as the INTEGER persistent value
                // that handleSlotLeftClick reads back.
                invConf.addContent(ItemStackBuilder.fromMaterial(material)
                                .setDisplayName(StringParser.parse(displayName))
                                .setLore(StringParser.parseWithNewLine(lore))
                                .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER, i),
                        ARRAY_ELEMENT, i);
            }

            // Add control buttons
            invConf.addContent(HeadsLibrary.RED_CROSS.getStack()
                    .setDisplayName(Component.text("Abort", ColorPalette.COLOR_RED)), ABORT_BUTTON, 48);

            invConf.addContent(HeadsLibrary.PLUS_GREEN.getStack()
                    .setDisplayName(Component.text("Add Element", ColorPalette.COLOR_GREEN)), ADD_ELEMENT, 49);

            // Looked up again only for the action name shown in the info lore.
            PhaseActionRegistryEntry<?, ?> action = phaseActionRegistry.getActionRegistryEntry(context.plugin(), context.actionId());

            // The info item at slot 53 uses the identifier "info", which no click case handles, so
            // it is display only; an unresolved element type shows "Unknown".
            invConf.addContent(HeadsLibrary.INFO_ICON.getStack().setDisplayName(Component.text("Info", ColorPalette.COLOR_BLUE))
                            .setLore(StringParser.parseWithNewLine("<" + ColorPalette.COLOR_ORANGE + ">Variation-Id: <" + ColorPalette.COLOR_GREEN + ">" + context.variationId() + "<br>" +
                                    "<" + ColorPalette.COLOR_ORANGE + ">Action-Type: <" + ColorPalette.COLOR_GREEN + ">" + action.name() + "<br>" +
                                    "<" + ColorPalette.COLOR_ORANGE + ">Path: <" + ColorPalette.COLOR_GREEN + ">" + context.path() + "<br>" +
                                    "<" + ColorPalette.COLOR_ORANGE + ">Element Type: <" + ColorPalette.COLOR_GREEN + ">" + (elementType != null ? elementType.getSimpleName() : "Unknown") + "<br>" +
                                    "<" + ColorPalette.COLOR_ORANGE + ">Elements: <" + ColorPalette.COLOR_GREEN + ">" + arrayData.size()
                            )
                    )
                    , "info", 53);

        }
        return invConf;
    }

    @Override
    public IInventory.WrappedNavigationFuture showPlayer(Player player) {
        return showPlayer(player, true);
    }

    /**
     * Refills arrayData from the stored field; clearing first keeps repeated reloads from
     * duplicating elements.
     */
    private void reloadFromConfig() {
        Map<String, Object> partConfig = ConfigTraverser.traverseConfig(context);
        String lastPathPart = getLastPathPart(context.path());
        Object arrayObj = partConfig.get(lastPathPart);

        arrayData.clear();
        // A list is copied element by element into arrayData.
        if (arrayObj instanceof List<?> list) {
            arrayData.addAll(list);
        } else if (arrayObj != null && arrayObj.getClass().isArray()) {
            int length = Array.getLength(arrayObj);
            for (int i = 0; i < length; i++) {
                arrayData.add(Array.get(arrayObj, i));
            }
        }
    }

    /**
     * Internal refreshes pass false because arrayData already holds the latest state; the layout
     * is rebuilt in both cases before the base class shows it.
     */
    private IInventory.WrappedNavigationFuture showPlayer(Player player, boolean reloadFromConfig) {
        if (reloadFromConfig) {
            reloadFromConfig();
        }
        getConfig(true).applyTo(inv);
        return super.showPlayer(player);
    }

}
