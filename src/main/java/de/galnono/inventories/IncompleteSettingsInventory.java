/*
 * Shows a 27-slot menu of settings that still block a game, gathered as GameSettingException
 * objects from three sources: an empty phase config, the general data manager, and each enabled
 * module's actions. Slots 0–17 show up to 18 entries per page, and slots 18 and 26 hold the
 * previous and next buttons. getConfig rebuilds the whole layout from current state; it runs at
 * construction and after each page change. Clicking an entry reads a "plugin:path" string stored
 * on the item and navigates the player to that plugin's inventory.
 */
package de.galnono.inventories;

import com.google.inject.Inject;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.game.CoreGameSettingException;
import de.galnono.api.game.GameSettingException;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.phases.GamePhaseConfig;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.managers.IGeneralDataManager;
import de.galnono.modules.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class IncompleteSettingsInventory extends BasicNavigableInventory {

    private final IGeneralDataManager generalDataManager;
    private final GamePhaseConfig gamePhaseConfig;
    private final ModuleManager moduleManager;
    private final ISillyCore sillyCore;
    private final Inventory inv;

    public static final String INCOMPLETE_SETTING = "incomplete_setting";
    public static final String NEXT_PAGE = "next_page";
    public static final String PREVIOUS_PAGE = "previous_page";

    private InventoryConfig invConfig;
    /**
     * Zero-based page index; each page covers 18 entries.
     */
    private int page = 0;

    @Inject
    public IncompleteSettingsInventory(NavigationManager navigationManager, ISillyCore sillyCore, IGeneralDataManager generalDataManager, ModuleManager moduleManager, GamePhaseConfig gamePhaseConfig) {
        super(navigationManager, sillyCore.getPlugin());
        this.generalDataManager = generalDataManager;
        this.gamePhaseConfig = gamePhaseConfig;
        // The holder is this object, and 27 slots give three rows: two for entries and one for the
        // page buttons.
        this.inv = Bukkit.createInventory(this, 27, Component.text("Incomplete Settings", ColorPalette.COLOR_GREY));
        this.moduleManager = moduleManager;
        this.sillyCore = sillyCore;

        // Must come after the field assignments, because getConfig reads the phase config, the
        // data manager, the module manager and sillyCore.
        getConfig(true).applyTo(getInventory());
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.INCOMPLETE_SETTINGS.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so no item can be taken out of the menu, whichever branch follows.
        e.setCancelled(true);
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null) return;
        // Identifiers other than the three below match no case and change nothing.
        var id = invConfig.getIdentifier(clickedItem);
        switch (id) {
            case NEXT_PAGE -> {
                // Buttons are only placed when the target page exists, so ordinary clicks keep
                // page in range before the full rebuild.
                page++;
                getConfig(true).applyTo(getInventory());
            }
            case PREVIOUS_PAGE -> {
                page--;
                getConfig(true).applyTo(getInventory());
            }
            case INCOMPLETE_SETTING -> {
                ItemStackBuilder builder = ItemStackBuilder.clone(clickedItem);
                var data = builder.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                // The stored value has the form "Plugin:path": the first part is resolved to a
                // plugin by name and the second is the inventory path.
                final String[] split = data.split(":");
                navigationManager.navigate(Bukkit.getPluginManager().getPlugin(split[0]), split[1], (Player) e.getWhoClicked());
            }
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // A forced rebuild replaces the config entirely, so items from the previous page do not
        // linger.
        if (invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            List<GameSettingException> incompleteGameSettings = new ArrayList<>();
            // The plugin's own check: without any phase, an entry pointing to the phases overview
            // is added.
            if (gamePhaseConfig.getGamePhases().isEmpty())
                incompleteGameSettings.add(new CoreGameSettingException("At least one Phase is required", InventoryPath.PHASES_OVERVIEW.getPath(), this.sillyCore.getPlugin()));
            incompleteGameSettings.addAll(generalDataManager.getIncompleteSettings());
            // A module whose getIncompleteSettings returns null adds nothing.
            incompleteGameSettings.addAll(moduleManager.getEnabledModules().stream().flatMap(module -> {
                var settings = module.getModuleActions().getIncompleteSettings();
                return settings != null ? Arrays.stream(settings) : Stream.empty();
            }).toList());

            // With no incomplete settings, all 27 slots show the completion item instead.
            fillIfAllSettingsDone(incompleteGameSettings);
            // Both bounds are clamped to the list size: with 25 entries, page 1 covers indexes
            // 18–24 (7 items), and a page past the end yields an empty list instead of throwing.
            // Index i within the page is also the slot.
            final List<GameSettingException> subList = incompleteGameSettings.subList(Math.min(page * 18, incompleteGameSettings.size()), Math.min((page + 1) * 18, incompleteGameSettings.size()));
            for (int i = 0; i < subList.size(); i++) {
                GameSettingException setting = subList.get(i);
                // Third-party entries use their module's icon and plugin name; all other entries
                // point into this plugin.
                if (setting instanceof ThirdPartyGameSettingException tpGameException) {
                    addThirdPartySetting(tpGameException, i);
                } else {
                    addCoreSetting(setting, i);
                }
            }

            // Page buttons are added after the entries, on the bottom row.
            previousPage();
            nextPage(incompleteGameSettings.size());
        }
        return invConfig;
    }

    private void fillIfAllSettingsDone(List<GameSettingException> incompleteGameSettings) {
        if (incompleteGameSettings.isEmpty()) {
            for (int i = 0; i < 27; i++) {
                invConfig.addContent(ItemStackBuilder.fromMaterial(Material.GREEN_CONCRETE).setDisplayName(Component.text("All settings are complete!", ColorPalette.COLOR_GREEN)).setLore(Component.text("There are no incomplete settings detected.", ColorPalette.COLOR_GREY)), "all_complete", i);
            }
        }
    }

    private void nextPage(int size) {
        // Shown only if entries remain after this page: at page 0, 18 entries give 18 < 18, so no
        // button appears, while 19 entries show it.
        if ((page + 1) * 18 < size)
            invConfig.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(Component.text("Next Page", ColorPalette.COLOR_YELLOW)), NEXT_PAGE, 26);
    }

    private void previousPage() {
        if (page > 0)
            invConfig.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack().setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_YELLOW)), PREVIOUS_PAGE, 18);
    }

    /**
     * The stored value uses this plugin's name, so the click navigates inside this plugin.
     */
    private void addCoreSetting(GameSettingException setting, int i) {
        this.invConfig.addContent(ItemStackBuilder.fromMaterial(Material.HEAVY_CORE)
                        .hideAttributes()
                        .setDisplayName(Component.text(setting.getMessage(), ColorPalette.COLOR_RED))
                        .setLore(Component.text("Click to directly navigate", ColorPalette.COLOR_GREY), StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">CORE-SETTING"))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, sillyCore.getPlugin().getName() + ":" + setting.getSettingInventoryPath()),
                INCOMPLETE_SETTING, i);
    }

    /**
     * The icon material is taken from the module's representation item, and the stored value names
     * the module's plugin so navigation opens its inventory.
     */
    private void addThirdPartySetting(ThirdPartyGameSettingException tpGameException, int i) {
        this.invConfig.addContent(ItemStackBuilder.fromMaterial(tpGameException.getSillyModule().getRepresentationItem().getType())
                        .hideAttributes()
                        .setDisplayName(Component.text(tpGameException.getMessage(), ColorPalette.COLOR_RED))
                        .setLore(Component.text("Click to directly navigate", ColorPalette.COLOR_GREY), StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Plugin: <" + ColorPalette.COLOR_ORANGE.asHexString() + ">" + tpGameException.getSillyModule().getJavaPlugin().getName()))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, tpGameException.getSillyModule().getJavaPlugin().getName() + ":" + tpGameException.getSettingInventoryPath()),
                INCOMPLETE_SETTING, i);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }
}
