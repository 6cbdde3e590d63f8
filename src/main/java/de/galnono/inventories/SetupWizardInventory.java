/*
 * Builds a 27-slot menu listing every unfinished game setting, gathered from three sources: an
 * empty phase list, validator results of FATAL or ERROR severity, and incomplete settings reported
 * by enabled modules. getConfig rebuilds the InventoryConfig from scratch, shows up to 18 entries
 * per page in slots 0 to 17, and places previous and next buttons at slots 18 and 26. Left clicks
 * are cancelled and resolved by identifier: they either change the page and rebuild, or read the
 * stored "plugin:path" value off the item and send the player to that menu. The page counter is
 * shared between click handling and config building.
 */
package de.galnono.inventories;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.game.CoreGameSettingException;
import de.galnono.api.game.GameSettingException;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.manager.validator.ConfigurationValidator;
import de.galnono.modules.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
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

public class SetupWizardInventory extends BasicNavigableInventory {

    private final Set<ConfigurationValidator> validators;
    private final PhaseConfigManager phaseConfigManager;
    private final ModuleManager moduleManager;
    private final ISillyCore sillyCore;

    /**
     * Created once in the constructor with this object as holder, and returned by getInventory;
     * every rebuild applies its content to this same inventory.
     */
    private final Inventory inv;

    public static final String INCOMPLETE_SETTING = "incomplete_setting";
    public static final String NEXT_PAGE = "next_page";
    public static final String PREVIOUS_PAGE = "previous_page";
    /**
     * Replaced on every rebuild; handleSlotLeftClick reads identifiers from it, so it must be the
     * config that filled the current contents.
     */
    private InventoryConfig invConfig;

    /**
     * Zero-based page index, where each page covers 18 settings.
     */
    private int page = 0;

    @Inject
    public SetupWizardInventory(NavigationRegistry navigationRegistry, ISillyCore sillyCore,
                                Set<ConfigurationValidator> validators,
                                ModuleManager moduleManager,
                                PhaseConfigManager phaseConfigManager) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.validators = validators;
        this.phaseConfigManager = phaseConfigManager;
        // Three rows of nine: the first two hold setting entries, and the last row holds the
        // navigation buttons.
        inv = Bukkit.createInventory(this, 27, Component.text("Incomplete Settings", ColorPalette.COLOR_GREY));
        this.moduleManager = moduleManager;
        this.sillyCore = sillyCore;
        // Must run after every field is assigned, because getConfig reads the phase manager,
        // validators, module manager and core plugin.
        getConfig(true).applyTo(getInventory());
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.SETUP_WIZARD.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so the player can never take or move the displayed items.
        e.setCancelled(true);
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null) return;
        String id = invConfig.getIdentifier(clickedItem);

        switch (id) {
            case NEXT_PAGE -> {
                page++;
                // Forcing a rebuild re-queries all sources, so the new page also reflects settings
                // completed since the last view.
                getConfig(true).applyTo(getInventory());
            }
            case PREVIOUS_PAGE -> {
                page--;
                getConfig(true).applyTo(getInventory());
            }
            case INCOMPLETE_SETTING -> {
                // stored value has the form "<plugin name>:<inventory path>"
                String data = ItemStackBuilder.clone(clickedItem).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                // split[0] is the plugin name and split[1] the inventory path, matching the value
                // written by addCoreSetting and addThirdPartySetting.
                String[] split = data.split(":");
                navigationRegistry.navigate(Bukkit.getPluginManager().getPlugin(split[0]), split[1], (Player) e.getWhoClicked());
            }
            default -> {
            }
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Reuses the cached config unless a rebuild is forced or none exists yet.
        if (invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            List<GameSettingException> incompleteGameSettings = new ArrayList<>();

            // With no phases at all, a core entry is added that points the player to the phase
            // list menu.
            if (phaseConfigManager.getGamePhases().isEmpty()) {
                incompleteGameSettings.add(new CoreGameSettingException("At least one Phase is required", InventoryPath.PHASE_LIST.getPath(), sillyCore.getPlugin()));
            }

            incompleteGameSettings.addAll(getIncompleteSettings());
            // Modules that return null instead of an array contribute nothing rather than failing
            // the stream.
            incompleteGameSettings.addAll(moduleManager.getEnabledModules().stream().flatMap(module -> {
                ThirdPartyGameSettingException[] settings = module.getModuleActions().getIncompleteSettings();
                return settings != null ? Arrays.stream(settings) : Stream.empty();
            }).toList());

            // Fills all slots with the completion pane only when nothing is incomplete; otherwise
            // it does nothing.
            fillIfAllSettingsDone(incompleteGameSettings);
            // Both bounds are clamped to the list size, for example 40 settings on page 2 gives
            // subList(36, 40), so four entries land in slots 0 to 3, and a page past the end
            // yields an empty list.
            List<GameSettingException> subList = incompleteGameSettings.subList(Math.min(page * 18, incompleteGameSettings.size()), Math.min((page + 1) * 18, incompleteGameSettings.size()));
            for (int i = 0; i < subList.size(); i++) {
                GameSettingException setting = subList.get(i);

                // The index within the page doubles as the slot number, so entries occupy slots 0
                // to 17.
                if (setting instanceof ThirdPartyGameSettingException tpGameException) {
                    addThirdPartySetting(tpGameException, i);
                } else if (setting instanceof CoreGameSettingException coreException) {
                    addCoreSetting(coreException, i);
                }
            }
            // Receives the full count, not the page count, so the next button can tell whether
            // more entries follow.
            addNavigationItems(incompleteGameSettings.size());
        }
        return invConfig;
    }

    private List<GameSettingException> getIncompleteSettings() {
        List<GameSettingException> exceptions = new ArrayList<>();

        for (ConfigurationValidator validator : validators) {
            for (ConfigurationValidator.ValidationResult result : validator.validate()) {
                // Only FATAL and ERROR results become entries; results of any other severity are
                // ignored.
                if (result.severity() == ConfigurationValidator.ValidationSeverity.FATAL || result.severity() == ConfigurationValidator.ValidationSeverity.ERROR) {
                    exceptions.add(new CoreGameSettingException(result.message(), result.path(), sillyCore.getPlugin()));
                }
            }
        }

        return exceptions;
    }

    private void addNavigationItems(int totalSize) {
        // The previous button appears on every page except the first.
        if (page > 0) {
            invConfig.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_UP_GREEN.getStack().setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_GREEN)),
                    PREVIOUS_PAGE,
                    18
            );
        }
        // Example: with exactly 18 settings on page 0, 18 < 18 is false and no next button is
        // shown; with 19 settings it appears.
        if ((page + 1) * 18 < totalSize) {
            invConfig.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_DOWN_GREEN.getStack().setDisplayName(Component.text("Next Page", ColorPalette.COLOR_GREEN)),
                    NEXT_PAGE,
                    26
            );
        }
    }

    /**
     * Core entries show as command blocks and store the owning plugin's name with the setting
     * path, in the form split at the click handler.
     */
    private void addCoreSetting(CoreGameSettingException coreException, int slot) {
        invConfig.addContent(
                ItemStackBuilder.fromMaterial(Material.COMMAND_BLOCK)
                        .setDisplayName(Component.text(coreException.getMessage(), ColorPalette.COLOR_RED))
                        .setLore(List.of(Component.text("Setting: " + coreException.getSettingInventoryPath(), ColorPalette.COLOR_YELLOW)))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, coreException.getPlugin().getName() + ":" + coreException.getSettingInventoryPath()),
                SetupWizardInventory.INCOMPLETE_SETTING,
                slot
        );
    }

    /**
     * Third-party entries show as repeating command blocks and take the plugin name from the
     * module's JavaPlugin, both for the lore and for the stored navigation value.
     */
    private void addThirdPartySetting(ThirdPartyGameSettingException tpGameException, int slot) {
        invConfig.addContent(
                ItemStackBuilder.fromMaterial(Material.REPEATING_COMMAND_BLOCK)
                        .setDisplayName(Component.text(tpGameException.getMessage(), ColorPalette.COLOR_RED))
                        .setLore(List.of(Component.text("Plugin: " + tpGameException.getSillyModule().getJavaPlugin().getName(), ColorPalette.COLOR_GREY),
                                Component.text("Setting: " + tpGameException.getSettingInventoryPath(), ColorPalette.COLOR_YELLOW)))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, tpGameException.getSillyModule().getJavaPlugin().getName() + ":" + tpGameException.getSettingInventoryPath()),
                SetupWizardInventory.INCOMPLETE_SETTING,
                slot
        );
    }

    /**
     * The "0-26" range covers every slot of the 27-slot inventory.
     */
    private void fillIfAllSettingsDone(List<GameSettingException> incompleteGameSettings) {
        if (incompleteGameSettings.isEmpty()) {
            invConfig.addContent(
                    ItemStackBuilder.fromMaterial(Material.GREEN_STAINED_GLASS_PANE)
                            .setDisplayName(Component.text("All settings are complete!", ColorPalette.COLOR_GREEN)),
                    "all_complete",
                    "0-26"
            );
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }
}
