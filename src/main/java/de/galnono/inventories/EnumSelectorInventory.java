/*
 * Lets a player pick one constant of an enum class and writes the choice into a variation's
 * configuration, then saves it through ConfigurablePhaseActionDataManager. The context decides
 * where the value goes: a named field, an array index, or the last segment of the variation path.
 * Constants are gathered once per class into a shared, sorted cache and shown 45 per page above a
 * bottom navigation row. showPlayer forces getConfig to rebuild the layout, so a page change shows
 * up on the next display. Selecting a value or cancelling both complete the inherited navigation
 * future with null.
 */
package de.galnono.inventories;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.annotations.config.GuiIcon;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.Nullable;

public class EnumSelectorInventory extends BasicNavigableInventory {

    /**
     * Only one target is used: fieldName wins, then arrayIndex, and when both are null the last
     * segment of the variation path becomes the key.
     */
    public record EnumSelectorContext(VariationObjectEditorInventory.VariationConfigContext variationContext,
                                      String fieldName,
                                      Integer arrayIndex,
                                      Class<?> enumClass) {
    }

    private final EnumSelectorContext context;
    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;
    private final Inventory inv;
    private InventoryConfig invConf;
    /**
     * Zero-based; only the next and previous buttons change it.
     */
    private int currentPage = 0;

    private static final int MAX_ITEMS_PER_PAGE = 45; // 5 rows of items
    private static final String ENUM_VALUE = "enum_value";
    private static final String CANCEL = "cancel";
    private static final String NEXT_PAGE = "next_page";
    private static final String PREV_PAGE = "prev_page";

    private final Map<Integer, Integer> pageStartIndices = new HashMap<>();

    /**
     * Shared by all instances and keyed by enum class, holding the filtered and sorted constants.
     * ConcurrentHashMap makes computeIfAbsent atomic when several inventories load the same class.
     */
    private static final Map<Class<?>, List<Object>> CACHED_ENUM_VALUES = new ConcurrentHashMap<>();


    @Inject
    public EnumSelectorInventory(NavigationRegistry navigationRegistry, ISillyCore sillyCore, ConfigurablePhaseActionDataManager configurablePhaseActionDataManager, @Assisted EnumSelectorContext context) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.context = context;
        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
        this.pageStartIndices.put(0, 0);

        // Calculate inventory size (up to 5 rows of items, 1 row for navigation)
        List<Object> validConstants = getCachedValues(context.enumClass());
        int totalItems = validConstants.size();
        // (totalItems + 8) / 9 rounds up to whole rows: 20 constants give 28 / 9 = 3 rows, zero
        // give 1 after the max, and 100 give 12, capped at 5.
        int itemRows = Math.max(1, Math.min(5, (totalItems + 8) / 9)); // Min 1 row, max 5 rows

        // So 3 item rows make a 36-slot chest. The size is fixed at construction, so every later
        // page reuses these rows.
        int slots = (itemRows + 1) * 9; // item rows + bottom row for navigation/actions


        this.inv = Bukkit.createInventory(this, slots, StringParser.parse("<" + ColorPalette.COLOR_BLUE.asHexString() + ">Select " + context.enumClass.getSimpleName()));
        // Runs after context is set, since getConfig reads the enum class from it.
        getConfig(true).applyTo(inv);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.ENUM_SELECTOR.getPath();
    }

    @Override
    public void handleSlotLeftClick(final InventoryClickEvent e) {
        e.setCancelled(true);
        String identifier = invConf.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();

        switch (identifier) {
            case ENUM_VALUE -> {
                // The stored value is the constant's toString, so the config receives text rather
                // than an enum object.
                String enumValue = ItemStackBuilder.clone(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                VariationObjectEditorInventory.VariationConfigContext variationContext = context.variationContext;
                // The change is written into the map the traverser returns, and afterwards the
                // whole data of the variation context is persisted.
                Map<String, Object> partConfig = ConfigTraverser.traverseConfig(variationContext);

                if (context.fieldName != null) {
                    partConfig.put(context.fieldName, enumValue);
                } else if (context.arrayIndex != null) {
                    String lastPathPart = getLastPathPart(variationContext.path());
                    List<Object> arrayData = (List<Object>) partConfig.get(lastPathPart);
                    if (arrayData != null) {
                        // An index at or past the end appends instead: with two entries and index
                        // 5 the value lands at position 2. A missing list leaves the config
                        // unchanged, though it is still saved below.
                        if (arrayData.size() <= context.arrayIndex) {
                            arrayData.add(enumValue);
                        } else {
                            arrayData.set(context.arrayIndex, enumValue);
                        }
                    }
                } else {
                    partConfig.put(getLastPathPart(variationContext.path()), enumValue);
                }

                configurablePhaseActionDataManager.updateConfiguration(variationContext.plugin(), variationContext.actionId(), variationContext.variationId(), variationContext.data());
                navigationFuture.complete(null);
            }
            case NEXT_PAGE -> {
                // showPlayer rebuilds the layout for the new page before reopening it.
                currentPage++;
                showPlayer(player);
            }
            case PREV_PAGE -> {
                currentPage--;
                showPlayer(player);
            }
            case CANCEL -> navigationFuture.complete(null);
        }
    }

    private String getLastPathPart(String path) {
        // For example "effects.colors" gives "colors"; null or empty input gives an empty string.
        if (path == null || path.isEmpty()) {
            return "";
        }
        String[] parts = path.split("\\.");
        return parts[parts.length - 1];
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    private List<Object> getCachedValues(Class<?> enumClass) {
        // Computed at most once per class. A class without enum constants yields an empty list,
        // which still gets one item row.
        return CACHED_ENUM_VALUES.computeIfAbsent(enumClass, clazz -> {
            List<Object> validItems = new ArrayList<>();
            Object[] constants = clazz.getEnumConstants();
            if (constants == null) return validItems;

            if (clazz.equals(Material.class)) {
                for (Object obj : constants) {
                    Material mat = (Material) obj;
                    // Legacy names, non-item materials and air are dropped, so every remaining
                    // entry can be shown as an item.
                    if (!mat.name().startsWith("LEGACY_") && mat.isItem() && !mat.isAir()) {
                        validItems.add(mat);
                    }
                }
            } else {
                Collections.addAll(validItems, constants);
            }
            // Pre-sort once to avoid sorting on every page change
            validItems.sort(Comparator.comparing(Object::toString));
            return validItems;
        });
    }

    @Nullable
    private Material getMaterialForConstant(Object enumConstant) {
        // Fallback icon for constants that offer no better one.
        Material material = Material.NAME_TAG;
        if (context.enumClass.equals(Material.class)) {
            material = (Material) enumConstant;
        }
        // A GuiIcon annotation on the constant's field overrides both the fallback and the
        // Material itself. getField finds it because enum constants are public static fields; if
        // the lookup fails, the current material is kept.
        if (enumConstant instanceof Enum<?> e) {
            try {
                Field field = e.getDeclaringClass().getField(e.name());
                if (field.isAnnotationPresent(GuiIcon.class)) {
                    material = field.getAnnotation(GuiIcon.class).value();
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return material;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (forceRecreate || invConf == null) {
            invConf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            List<Object> validConstants = getCachedValues(context.enumClass);

            int totalItems = validConstants.size();
            // Page window: with 100 constants, page 0 covers indices 0 to 44, and page 2 covers 90
            // to 99 with no next page.
            int start = currentPage * MAX_ITEMS_PER_PAGE;
            int end = Math.min(start + MAX_ITEMS_PER_PAGE, totalItems);
            boolean hasNextPage = end < totalItems;

            // Items fill slots from 0 on every page, whatever their global index.
            int slot = 0;
            for (int i = start; i < end; i++) {
                Object enumConstant = validConstants.get(i);
                String enumName = enumConstant.toString();

                Material material = getMaterialForConstant(enumConstant);

                String displayName = "<" + ColorPalette.COLOR_GREEN.asHexString() + ">" + enumName;
                String lore = "<" + ColorPalette.COLOR_GREY.asHexString() + ">Click to select";

                invConf.addContent(ItemStackBuilder.fromMaterial(material)
                        .setDisplayName(StringParser.parse(displayName))
                        .setLore(StringParser.parseWithNewLine(lore))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, enumName), ENUM_VALUE, slot++);
            }

            buildNavigation(hasNextPage);
        }
        return invConf;
    }

    private void buildNavigation(boolean hasNextPage) {
        // With 54 slots the last row starts at 45, giving previous at 45, cancel at 48, page info
        // at 49 and next at 53.
        int navRowStart = inv.getSize() - 9;

        // Page navigation buttons
        if (currentPage > 0) {
            // The previous and next buttons appear only when there is a page to move to.
            invConf.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                    .setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)), PREV_PAGE, navRowStart);
        }

        if (hasNextPage) {
            invConf.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                    .setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)), NEXT_PAGE, navRowStart + 8);
        }


        // Page info
        invConf.addContent(ItemStackBuilder.fromMaterial(Material.PAPER)
                .setDisplayName(Component.text("Page " + (currentPage + 1), ColorPalette.COLOR_BLUE)), "page_info", navRowStart + 4);

        // Cancel button
        invConf.addContent(HeadsLibrary.RED_CROSS.getStack()
                .setDisplayName(Component.text("Cancel", ColorPalette.COLOR_RED)), CANCEL, navRowStart + 3);
    }

    @Override
    public IInventory.WrappedNavigationFuture showPlayer(Player player) {
        // Rebuilt with forceRecreate so changes to currentPage take effect, replacing the layout
        // from the constructor.
        getConfig(true).applyTo(inv);
        return super.showPlayer(player);
    }
}
