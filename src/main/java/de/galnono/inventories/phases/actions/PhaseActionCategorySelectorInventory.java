/*
 * Builds a 27-slot menu listing the distinct action categories of one plugin's registered phase
 * actions, and sends the player onward from a click. getConfig collects the categories from the
 * registry entries for modulePlugin, sorts them by constant name and lays them out over pages of
 * up to 18 content slots, with paging and back controls on the bottom row. Clicking a category, or
 * the All Categories compass, opens the phase action selector with the plugin and that category,
 * or null for all. The page field is shared by the click handler and getConfig, and each page
 * change rebuilds the layout and reapplies it to the same inventory.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class PhaseActionCategorySelectorInventory extends InventoryFactoryable {

    private final PhaseActionRegistry phaseActionRegistry;
    private final ISillyCore sillyCore;
    private final Plugin modulePlugin;
    private final Inventory inv;
    /**
     * Rebuilt by getConfig(true); the click handler reads item identifiers from it, so it must
     * match the layout last applied to inv.
     */
    private InventoryConfig config;

    /**
     * Zero-based page index, changed only by the paging buttons; Previous is offered only while it
     * is above zero.
     */
    private int page = 0;
    /**
     * Content slots per page, the top two rows; the bottom row (slots 18 to 26) holds the
     * Previous, Back and Next controls.
     */
    private static final int SLOTS_PER_PAGE = 18;

    /**
     * Identifiers attached to items through InventoryConfig and matched in handleSlotLeftClick.
     */
    private static final String BACK = "back";
    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String CATEGORY_SELECT = "category-select";
    private static final String ALL_CATEGORIES = "all-categories";

    @Inject
    public PhaseActionCategorySelectorInventory(InventoryFactory factory,
                                                NavigationRegistry navigationRegistry,
                                                PhaseActionRegistry phaseActionRegistry,
                                                ISillyCore sillyCore,
                                                @Assisted CategorySelectorContext context) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        // This object is the inventory's holder, and getInventory returns this same instance.
        this.inv = Bukkit.createInventory(this, 27, Component.text("Select Category"));
        this.phaseActionRegistry = phaseActionRegistry;
        // Only the context's module is kept; it picks which registry entries are listed and is
        // passed on to the next menu.
        this.modulePlugin = context.module();
        this.sillyCore = sillyCore;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Builds the layout fresh for the current page before the base class opens the menu.
        getConfig(true).applyTo(inv);
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so the clicked item stays in the menu whichever branch runs.
        e.setCancelled(true);
        // Identifiers not matched by a case below fall through the switch with no effect.
        String modelId = config.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (modelId) {
            case CATEGORY_SELECT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                ItemStackBuilder item = ItemStackBuilder.raw(e.getCurrentItem());
                // Reads back the enum constant name that getConfig stored on the item, so valueOf
                // maps it to the same ActionCategory.
                String categoryName = item.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                ActionCategory category = ActionCategory.valueOf(categoryName);
                PhaseActionSelectorInventory.ModuleProvidedActionsInventoryContext params =
                        new PhaseActionSelectorInventory.ModuleProvidedActionsInventoryContext(modulePlugin, category);
                navigationRegistry.navigate(plugin, InventoryPath.PHASE_ACTION_SELECTOR.getPath(), player, params);
            }
            case ALL_CATEGORIES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                PhaseActionSelectorInventory.ModuleProvidedActionsInventoryContext params =
                        new PhaseActionSelectorInventory.ModuleProvidedActionsInventoryContext(modulePlugin, null);
                navigationRegistry.navigate(plugin, InventoryPath.PHASE_ACTION_SELECTOR.getPath(), player, params);
            }
            case BACK -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Completing the future with null ends this menu's navigation step without a
                // result.
                navigationFuture.complete(null);
            }
            case NEXT_PAGE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Next is only placed while later categories remain, so this increment stays
                // within the pages that have content.
                page++;
                getConfig(true).applyTo(inv);
            }
            case PREVIOUS_PAGE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                page--;
                getConfig(true).applyTo(inv);
            }
        }
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only a close made by the player completes the future; closes for other reasons, such as
        // a new inventory being opened, leave it pending.
        if (e.getReason() == InventoryCloseEvent.Reason.PLAYER) {
            // Completion is deferred to the next server tick instead of running inside the close
            // event.
            Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> {
                navigationFuture.complete(null);
            });
        }
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_ACTION_CATEGORY_SELECTOR.getPath();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Reuses the cached layout unless none exists or a rebuild is forced; every call in this
        // class forces one.
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            Map<String, PhaseActionRegistryEntry<?, ?>> pluginActions =
                    phaseActionRegistry.getPluginPhaseActions(modulePlugin);

            // A set keeps each category once however many actions share it; with no actions only
            // the controls and the compass are shown.
            Set<ActionCategory> availableCategories = pluginActions.values().stream()
                    .map(entry -> entry.actionCategory())
                    .collect(Collectors.toSet());

            List<ActionCategory> categoriesList = new ArrayList<>(availableCategories);
            // Sorting by constant name keeps the order, and so each category's page, the same
            // across rebuilds.
            categoriesList.sort(Comparator.comparing(Enum::name));

            if (page > 0) {
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_RED)),
                        PREVIOUS_PAGE, 18);
            }

            // The extra one counts the All Categories entry on page zero. With 20 categories
            // totalSlots is 21: page 0 shows Next since 18 < 21, page 1 does not since 36 is not
            // below 21.
            int totalSlots = categoriesList.size() + 1;
            if ((page + 1) * SLOTS_PER_PAGE < totalSlots) {
                config.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack()
                                .setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)),
                        NEXT_PAGE, 26);
            }

            config.addContent(
                    HeadsLibrary.YELLOW_CROSS.getStack()
                            .setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW)),
                    BACK, 22);

            int slot = 0;
            int offset = page * SLOTS_PER_PAGE;

            // The first page reserves one slot for the "All Categories" entry
            if (offset == 0) {
                config.addContent(
                        ItemStackBuilder.fromMaterial(Material.COMPASS)
                                .setDisplayName(Component.text("All Categories", ColorPalette.COLOR_CYAN))
                                .setLore(List.of(Component.text("Show all available actions", ColorPalette.COLOR_GREY))),
                        ALL_CATEGORIES, slot++);
            } else {
                // Later pages start one index earlier because page zero held only 17 categories;
                // page 1 begins at index 17, not 18.
                offset--;
            }

            // Page zero takes 17 categories after the compass, later pages 18. With 20 categories,
            // page 0 covers indices 0 to 16 in slots 1 to 17; page 1 has offset 17 and max min(20,
            // 35) = 20, covering 17 to 19 in slots 0 to 2.
            int max = Math.min(categoriesList.size(), offset + SLOTS_PER_PAGE - (page == 0 ? 1 : 0));
            for (int i = offset; i < max && slot < SLOTS_PER_PAGE; i++) {
                ActionCategory category = categoriesList.get(i);
                // Counts this category's entries among all of the module's actions for the lore
                // line.
                long actionCount = pluginActions.values().stream()
                        .filter(entry -> entry.actionCategory() == category)
                        .count();

                // Upper-cases the first letter, lower-cases the rest and turns underscores into
                // spaces, so a constant ABC_DEF shows as Abc def.
                String categoryName = category.name().substring(0, 1).toUpperCase() +
                        category.name().substring(1).toLowerCase().replace("_", " ");

                config.addContent(
                        ItemStackBuilder.fromMaterial(category.getMaterial())
                                .hideAttributes()
                                .setDisplayName(Component.text(categoryName, ColorPalette.COLOR_YELLOW))
                                .setLore(List.of(Component.text(actionCount + " action(s) available", ColorPalette.COLOR_GREY)))
                                .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, category.name()),
                        CATEGORY_SELECT, slot++);
            }
        }
        return config;
    }

    /**
     * Assisted constructor argument; of its two components this class reads only the module.
     */
    public record CategorySelectorContext(Plugin module, List<PhaseActionInfo> currentlySelectedActions) {
    }
}
