/*
 * Shows a three-row settings menu with three items, each opening another settings menu. A left
 * click is cancelled, the clicked item's identifier is looked up in this instance's config, and
 * the navigation manager is asked to open the menu registered under the matching path.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.api.core.ISillyCore;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

import static de.galnono.api.constants.ColorPalette.COLOR_ORANGE;

public class SettingsInventory extends BasicNavigableInventory {
    private final Inventory inv;
    private final ISillyCore sillyCore;
    /**
     * Unlike the map settings menu, this config belongs to one instance; it is built lazily and
     * must exist before the first click, since handleSlotLeftClick reads it directly.
     */
    private InventoryConfig invconfig;
    private static final String ALLOWED_ACTIONS = "allowed-actions";
    private static final String MAP_SETTINGS = "map-settings";
    private static final String TEAM_SETTINGS = "team-settings";

    @Inject
    public SettingsInventory(InventoryFactory factory, NavigationManager navigationManager, ISillyCore sillyCore) {
        super(navigationManager, sillyCore.getPlugin());
        this.sillyCore = sillyCore;
        inv = Bukkit.createInventory(this, 9 * 3, Component.text("Settings"));

        // The items are applied once here, so the menu's contents stay fixed for the life of this
        // instance.
        getConfig().applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling stops the player from taking the button item out of the menu.
        e.setCancelled(true);
        String identifier = invconfig.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        // An identifier matching none of the three constants leaves the click without a sound or
        // navigation.
        switch (identifier) {
            case ALLOWED_ACTIONS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Navigation is by path string together with the plugin, so the target menu must
                // be registered under the same path, as the map menu does in its getInventoryPath.
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.ALLOWED_SETTINGS.getPath(), player);
            }
            case MAP_SETTINGS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.MAP_SETTINGS.getPath(), player);
            }
            case TEAM_SETTINGS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.TEAM_SETTINGS.getPath(), player);
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Rebuilds only when no config exists or a rebuild is forced; the three items sit in
        // adjacent middle-row slots 10, 11 and 12.
        if (invconfig == null || forceRecreate) {
            invconfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            invconfig.addContent(
                    ItemStackBuilder.fromMaterial(Material.REDSTONE_TORCH).setDisplayName(Component.text("Allowed Lobby Actions", COLOR_ORANGE)),
                    ALLOWED_ACTIONS, 10);
            invconfig.addContent(ItemStackBuilder.fromMaterial(Material.COMPASS).setDisplayName(Component.text("Map Settings", COLOR_ORANGE)),
                    MAP_SETTINGS, 11);
            invconfig.addContent(ItemStackBuilder.fromMaterial(Material.WHITE_BANNER).setDisplayName(Component.text("Team Settings", COLOR_ORANGE)),
                    TEAM_SETTINGS, 12);
        }
        return invconfig;
    }

    @Override
    public String getInventoryPath() {
        // This path identifies this menu to the navigation manager.
        return InventoryPath.SETTINGS.getPath();
    }
}
