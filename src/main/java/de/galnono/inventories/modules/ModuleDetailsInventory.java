/*
 * Shows a 45-slot menu for one module, titled with its plugin name, and lets a player turn that
 * module on or off or open its settings. getConfig builds the menu items, each tagged with an
 * identifier, and applyTo copies them into inv. The constructor and each toggle rebuild the
 * config, so invConf is set before any click and the status shown follows the manager.
 * handleSlotLeftClick reads the clicked item's identifier back from invConf to choose an action.
 * Only a close with the PLAYER reason completes navigationFuture.
 */
package de.galnono.inventories.modules;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.game.IGame;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.IModuleManager;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class ModuleDetailsInventory extends BasicNavigableInventory {

    private final IModuleManager moduleManager;
    private final Broadcaster broadcaster;
    private final ISillyModule module;
    private final Inventory inv;
    private final IGame game;
    /**
     * Not final because getConfig(true) replaces it on every rebuild, and handleSlotLeftClick
     * reads identifiers from whichever config is current.
     */
    private InventoryConfig invConf;

    /**
     * These identifiers are attached to items in getConfig and matched in handleSlotLeftClick; the
     * first two lead to the same action.
     */
    private static final String TOGGLE_PLUGIN = "toggle-module-activation-status";
    private static final String TOGGLE_PLUGIN_STATUS = "toggle-module-activation-status-status";
    private static final String MODULE_SETTINGS = "module-settings";

    @Inject
    public ModuleDetailsInventory(
            NavigationRegistry navigationRegistry, IModuleManager moduleManager,
            ISillyCore sillyCore, IGame game, Broadcaster broadcaster,
            @Assisted ISillyModule module
    ) {
        super(navigationRegistry, sillyCore.getPlugin());
        // The title is read once here, so it keeps the plugin name from construction time.
        this.inv = Bukkit.createInventory(this, 45, Component.text(module.getJavaPlugin().getName()));
        this.moduleManager = moduleManager;
        this.broadcaster = broadcaster;
        this.module = module;
        this.game = game;
        getConfig(true).applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first, so the clicked item stays in place whatever branch follows.
        e.setCancelled(true);
        String modelId = invConf.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (modelId) {
            // Both the info item in slot 10 and the dye in slot 19 toggle the module.
            case TOGGLE_PLUGIN, TOGGLE_PLUGIN_STATUS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                toggleActivation(player);
            }
            case MODULE_SETTINGS -> {
                IInventory settingsInventory = module.getSettingsInventory();
                // A module with no settings inventory gets a refusal sound and a red chat message
                // instead.
                if (settingsInventory == null) {
                    SoundLibrary.NO.playSound(player);
                    broadcaster.sendWithPrefix(Component.text("This module does not provide any settings!", ColorPalette.COLOR_RED), player);
                    return;
                }
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Navigable settings menus open through the registry under the module's own plugin
                // and path; any other inventory is shown directly, and once its showPlayer result
                // resolves this menu is shown again.
                if (settingsInventory instanceof BasicNavigableInventory navigableInventory) {
                    navigationRegistry.navigate(module.getJavaPlugin(), navigableInventory.getInventoryPath(), player);
                    return;
                }
                settingsInventory.showPlayer(player).thenAccept(() -> showPlayer(player));
            }
        }
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only a player's own close completes the navigation future; other close reasons leave it
        // pending.
        if (e.getReason() == InventoryCloseEvent.Reason.PLAYER) {
            navigationFuture.complete(null);
        }
    }

    private void toggleActivation(Player player) {
        // While a game runs the enabled state is locked; the player gets a refusal sound and
        // message and nothing changes.
        if (game.isRunning()) {
            SoundLibrary.NO.playSound(player);
            broadcaster.sendWithPrefix(Component.text("Cannot enable/disable modules while a game is running!", ColorPalette.COLOR_RED), player);
            return;
        }
        // The sound tells which way it went: a deny sound when disabling, an accept sound when
        // enabling.
        if (moduleManager.isModuleEnabled(module)) {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            moduleManager.disableModule(module);
        } else {
            SoundLibrary.INPUT_ACCEPTED.playSound(player);
            moduleManager.enableModule(module);
        }
        // Rebuilt with force so the status lore and the lime or gray dye match the new state.
        getConfig(true).applyTo(inv);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // Builds once, then reuses the cached config unless force is true.
        if (invConf == null || force) {
            invConf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            try {
                JavaPlugin javaPlugin = module.getJavaPlugin();
                String description = javaPlugin.getPluginMeta().getDescription();
                // A plugin without a description shows a fixed placeholder line instead.
                if (description == null) {
                    description = "No description available";
                }
                // Read once, so the lore, the dye and its label all agree, e.g. enabled gives
                // "Status: Enabled" in green plus a lime "Disable" dye.
                boolean enabled = moduleManager.isModuleEnabled(module);
                invConf.addContent(
                        ItemStackBuilder.fromMaterial(Material.COMMAND_BLOCK)
                                        .setDisplayName(Component.text(javaPlugin.getName(), ColorPalette.COLOR_GREEN))
                                        .setLore(Component.text(description, ColorPalette.COLOR_YELLOW),
                                                Component.text("Status: ", ColorPalette.COLOR_CYAN).append(Component.text(enabled ? "Enabled" : "Disabled", enabled ? ColorPalette.COLOR_GREEN : ColorPalette.COLOR_RED)),
                                                Component.text("Version: " + javaPlugin.getPluginMeta().getVersion(), ColorPalette.COLOR_CYAN)),
                        TOGGLE_PLUGIN, 10);

                invConf.addContent(ItemStackBuilder.fromMaterial(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                                  .setDisplayName(Component.text(enabled ? "Disable" : "Enable", ColorPalette.COLOR_GREEN))
                                  .setLore(Component.text("Click to " + (enabled ? "disable" : "enable") + " the module", enabled ? ColorPalette.COLOR_GREEN : ColorPalette.COLOR_RED)),
                        TOGGLE_PLUGIN_STATUS, 19);

                invConf.addContent(ItemStackBuilder.fromMaterial(Material.WRITABLE_BOOK)
                                                   .setDisplayName(Component.text("Settings", ColorPalette.COLOR_CYAN))
                                                   .setLore(Component.text("Click to open the settings", ColorPalette.COLOR_CYAN)),
                        MODULE_SETTINGS, 16);

            } catch (Exception e) {
                // Anything thrown while reading the module puts a barrier in slot 10; it keeps the
                // toggle identifier, so clicking it still goes to toggleActivation.
                invConf.addContent(ItemStackBuilder.fromMaterial(Material.BARRIER)
                                        .setDisplayName(Component.text("Module unavailable", ColorPalette.COLOR_RED))
                                        .setLore(Component.text("The module's ClassLoader is closed", ColorPalette.COLOR_RED)),
                        TOGGLE_PLUGIN, 10);
            }
        }
        return invConf;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.MODULE_DETAILS.getPath();
    }
}
