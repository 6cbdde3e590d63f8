/*
 * Shows one module in a 45-slot chest view with an info block, an enable/disable dye and a
 * settings book, each tagged with an identifier by an InventoryConfig. Clicks are mapped back to
 * those identifiers. Both toggle items lead to toggleActivation, which flips the module through
 * the module manager and then rebuilds and reapplies the layout, so the status text and dye follow
 * the new state. The settings book either navigates to a navigable settings inventory or opens
 * another inventory and shows this one again once that finishes. A close done by the player
 * completes the inherited navigation future.
 */
package de.galnono.inventories.modules;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.game.IGame;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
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

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
public class ModuleOverviewInventory extends BasicNavigableInventory {
    private final IModuleManager moduleManager;
    private final Broadcaster broadcaster;
    private final ISillyModule module;
    private final Inventory inv;
    private final IGame game;

    /**
     * Cached layout, rebuilt by getConfig(true) whenever the module state may have changed, and
     * read by the click handler to map a clicked item to its identifier.
     */
    private InventoryConfig invConf;

    @Inject
    public ModuleOverviewInventory(NavigationManager navigationManager, IModuleManager moduleManager, ISillyCore sillyCore, IGame game, Broadcaster broadcaster, @Assisted ISillyModule module) {
        super(navigationManager, sillyCore.getPlugin());
        // The title is the module plugin's name, and this object becomes the inventory's holder,
        // the same inventory getInventory hands back.
        this.inv = Bukkit.createInventory(this, 5 * 9, Component.text(module.getJavaPlugin().getName()));
        this.moduleManager = moduleManager;
        this.broadcaster = broadcaster;
        this.module = module;
        this.game = game;

        // Fills the fresh inventory right away and also primes invConf, which the click handler
        // needs before any click arrives.
        getConfig(true).applyTo(inv);
    }

    /**
     * TOGGLE_PLUGIN also marks the barrier shown when module data cannot be read, so clicking that
     * barrier still routes to toggleActivation.
     */
    private static final String TOGGLE_PLUGIN = "toggle-module-activation-status";
    private static final String TOGGLE_PLUGIN_STATUS = "toggle-module-activation-status-status";
    private static final String MODULE_SETTINGS = "module-settings";

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling first keeps the player from taking or moving any item, whatever branch
        // follows.
        e.setCancelled(true);
        String modelId = invConf.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();

        switch (modelId) {
            // Clicking the info block and clicking the dye do exactly the same thing.
            case TOGGLE_PLUGIN_STATUS, TOGGLE_PLUGIN -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                toggleActivation(player);
            }
            case MODULE_SETTINGS -> {
                IInventory settingsInventory = module.getSettingsInventory();
                // A module without a settings inventory gets a denial sound and a chat message,
                // and nothing opens.
                if (settingsInventory == null) {
                    SoundLibrary.NO.playSound(player);
                    broadcaster.sendWithPrefix(Component.text("This module does not provide any settings!", ColorPalette.COLOR_RED), player);
                    return;
                }
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Navigable settings open through the navigation manager under the module's own
                // plugin and path. Any other inventory is shown directly, and when its showPlayer
                // future completes this overview is shown again.
                if (settingsInventory instanceof BasicNavigableInventory navigableInventory) {
                    navigationManager.navigate(
                            module.getJavaPlugin(),
                            navigableInventory.getInventoryPath(),
                            player
                    );
                } else {
                    settingsInventory.showPlayer(player).thenAccept(v -> showPlayer(player));
                }
            }
        }
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only a close done by the player ends this navigation step. Closes for other reasons,
        // such as opening a new inventory, leave navigationFuture pending.
        if (e.getReason() != InventoryCloseEvent.Reason.PLAYER) return;
        navigationFuture.complete(null);
    }

    private void toggleActivation(Player player) {
        // Toggling is refused outright while a game runs, so this view never changes module state
        // mid-game.
        if (game.isRunning()) {
            SoundLibrary.NO.playSound(player);
            broadcaster.sendWithPrefix(Component.text("Cannot enable/disable modules while a game is running!", ColorPalette.COLOR_RED), player);
            return;
        }
        // The sound follows the state before the flip: disabling plays the denied sound, enabling
        // the accepted one.
        if (moduleManager.isModuleEnabled(module)) {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            moduleManager.disableModule(module);
        } else {
            SoundLibrary.INPUT_ACCEPTED.playSound(player);
            moduleManager.enableModule(module);
        }
        // The forced rebuild and reapply update the status lore, dye material and button label.
        // Without them the view would keep showing the old state.
        getConfig(true).applyTo(inv);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // A forced call discards the cached layout, so every forced call reads the module state
        // and plugin metadata afresh.
        if (invConf == null || force) {
            invConf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            try {
                JavaPlugin javaPlugin = module.getJavaPlugin();
                // This single read of the enabled flag drives every state-dependent text, colour
                // and material below, keeping them consistent with each other.
                boolean enabled = moduleManager.isModuleEnabled(module);

                String description = javaPlugin.getPluginMeta().getDescription();
                // Plugin metadata may carry no description, and then a fixed placeholder line is
                // shown instead.
                if (description == null) description = "No description available";

                // Info block at slot 10, which is the second row and second column of the 9-wide
                // grid.
                invConf.addContent(
                        ItemStackBuilder.fromMaterial(Material.COMMAND_BLOCK)
                                .setDisplayName(Component.text(javaPlugin.getName(), ColorPalette.COLOR_GREEN))
                                .setLore(
                                        Component.text(description, ColorPalette.COLOR_YELLOW),
                                        Component.text("Status: ", ColorPalette.COLOR_CYAN)
                                                .append(Component.text(enabled ? "Enabled" : "Disabled", enabled ? ColorPalette.COLOR_GREEN : ColorPalette.COLOR_RED)),
                                        Component.text("Version: " + javaPlugin.getPluginMeta().getVersion(), ColorPalette.COLOR_CYAN)
                                ),
                        TOGGLE_PLUGIN, 10
                );

                // Toggle dye at slot 2 * 9 + 1 = 19, directly below the info block. It is lime
                // when enabled and gray when disabled, and its label names the action a click
                // would perform.
                invConf.addContent(
                        ItemStackBuilder.fromMaterial(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                                .setDisplayName(Component.text(enabled ? "Disable" : "Enable", ColorPalette.COLOR_GREEN))
                                .setLore(Component.text("Click to " + (enabled ? "disable" : "enable") + " the module", enabled ? ColorPalette.COLOR_GREEN : ColorPalette.COLOR_RED)),
                        TOGGLE_PLUGIN_STATUS, 2 * 9 + 1
                );

                // Settings book at slot 2 * 9 - 2 = 16, which is the second row and eighth column,
                // level with the info block.
                invConf.addContent(
                        ItemStackBuilder.fromMaterial(Material.WRITABLE_BOOK)
                                .setDisplayName(Component.text("Settings", ColorPalette.COLOR_CYAN))
                                .setLore(Component.text("Click to open the settings", ColorPalette.COLOR_CYAN)),
                        MODULE_SETTINGS, 2 * 9 - 2
                );
            } catch (Exception e) {
                // ClassLoader is closed if this throws
                invConf.addContent(
                        ItemStackBuilder.fromMaterial(Material.BARRIER)
                                .setDisplayName(Component.text("Module unavailable", ColorPalette.COLOR_RED))
                                .setLore(Component.text("The module's ClassLoader is closed", ColorPalette.COLOR_RED)),
                        TOGGLE_PLUGIN, 10
                );
            }
        }
        return invConf;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.MODULE_OVERVIEW.getPath();
    }
}
