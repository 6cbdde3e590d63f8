/*
 * Shows a 27-slot settings menu with one button per lobby event type in the top row, and each
 * button's lore says whether that event is currently disallowed. A left click maps the item's
 * identifier back to an EventType. It then toggles that type in the disallowedEvents array of the
 * LobbyConfiguration held by lobbyManager, stores the new configuration, rebuilds the button
 * layout from it and passes the new array to PlayerActionPreventer.applyListeners. The cached
 * config field is shared by the click handler and getConfig. Button status is never kept locally:
 * every rebuild re-reads it from lobbyManager through isDisallowed.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.EventType;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.config.LobbyConfiguration;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.handlers.PlayerActionPreventer;
import de.galnono.manager.LobbyConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class AllowedActionsInventory extends BasicNavigableInventory {
    /**
     * Created with this object as its holder, so getInventory has to keep returning this same
     * instance.
     */
    private final Inventory inv;
    private final LobbyConfigurationManager lobbyManager;
    private final PlayerActionPreventer playerActionPreventer;
    /**
     * Cached button layout. It is null until getConfig first builds it and is replaced whenever
     * getConfig(true) runs. handleSlotLeftClick reads the field directly, so it must already be
     * set before any click is handled.
     */
    private InventoryConfig config;

    @Inject
    public AllowedActionsInventory(InventoryFactory factory,
                                   NavigationRegistry navigationRegistry,
                                   LobbyConfigurationManager lobbyManager,
                                   PlayerActionPreventer playerActionPreventer,
                                   ISillyCore sillyCore) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.lobbyManager = lobbyManager;
        this.playerActionPreventer = playerActionPreventer;
        // 27 slots give three rows of nine; getConfig fills only the first row, slots 0 to 8.
        this.inv = Bukkit.createInventory(this, 27, Component.text("Allowed Lobby Actions"));
        // Places the buttons into inv at construction, before the menu is ever opened.
        getConfig().applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the clicked item where it is, so the menu acts as a set of buttons
        // rather than as storage.
        e.setCancelled(true);
        // Each button carries its EventType's name() as identifier, set in getConfig, which is
        // what lets getOrNull turn it back into the enum constant.
        String identifier = config.getIdentifier(e.getCurrentItem());
        EventType enumValue = EventType.getOrNull(identifier);
        Player player = (Player) e.getWhoClicked();

        // Clicks whose identifier does not resolve to an EventType stop here, after the event has
        // already been cancelled.
        if (enumValue == null) return;

        // Only the nine types that have buttons are handled; any other EventType constant falls
        // through the switch without effect.
        switch (enumValue) {
            case TPlayerMoveEvent,
                    TBlockPlaceEvent,
                    TBlockBreakEvent,
                    TPlayerBucketEmptyEvent,
                    TPlayerBucketFillEvent,
                    TFoodLevelChangeEvent,
                    TEntityDamageEvent,
                    TEntityDamageByEntityEvent,
                    TEntityTargetEvent -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                apply(enumValue);
                getConfig().applyTo(inv);
            }
        }
    }

    // Toggles whether the given event is disallowed and re-registers the listeners
    public void apply(EventType type) {
        LobbyConfiguration currentConfig = lobbyManager.get();
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow add
        // and remove.
        ArrayList<EventType> eventsList = new ArrayList<>(Arrays.asList(currentConfig.disallowedEvents()));

        // Toggle: a present type is removed and an absent one is appended. Example: with
        // [TBlockBreakEvent] and type TPlayerMoveEvent the result is [TBlockBreakEvent,
        // TPlayerMoveEvent], and applying TPlayerMoveEvent again gives back [TBlockBreakEvent].
        // remove drops only the first match, so a duplicate entry would survive one toggle.
        if (eventsList.contains(type)) {
            eventsList.remove(type);
        } else {
            eventsList.add(type);
        }

        // The configuration is not modified in place; withDisallowedEvents yields a new one, which
        // lobbyManager.update then stores.
        LobbyConfiguration updatedConfig = currentConfig.withDisallowedEvents(eventsList.toArray(new EventType[0]));
        lobbyManager.update(updatedConfig);

        // Rebuilt after the update because isDisallowed reads status from lobbyManager.get(); done
        // earlier, the lore would still show the previous state.
        getConfig(true).applyTo(inv);
        // Passes the complete updated array, not only the toggled type, to applyListeners.
        playerActionPreventer.applyListeners(updatedConfig.disallowedEvents());
    }

    /**
     * Linear scan with identity comparison, which is enough for enum constants. A null array
     * counts as nothing disallowed.
     */
    private boolean isDisallowed(EventType type) {
        EventType[] events = lobbyManager.get().disallowedEvents();
        if (events == null) return false;
        for (EventType e : events) {
            if (e == type) return true;
        }
        return false;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Built lazily on first use. forceRecreate discards the cached layout so the status lines
        // reflect the latest stored configuration.
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            // Every button below follows the same pattern: read its status, show it in the lore as
            // red "Disallowed" or green "Allowed", tag the item with the enum name as identifier,
            // and place it in the next slot from 0 to 8. A new button also needs a matching case
            // in handleSlotLeftClick, or its clicks are ignored.
            boolean playerMovement = isDisallowed(EventType.TPlayerMoveEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.FEATHER)
                            .setDisplayName(Component.text("Player Movement", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(playerMovement ? "Disallowed" : "Allowed", playerMovement ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TPlayerMoveEvent.name(),
                    0
            );

            boolean blockPlace = isDisallowed(EventType.TBlockPlaceEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.BRICKS)
                            .setDisplayName(Component.text("Block Place", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(blockPlace ? "Disallowed" : "Allowed", blockPlace ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TBlockPlaceEvent.name(),
                    1);

            boolean blockBreak = isDisallowed(EventType.TBlockBreakEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.DIAMOND_PICKAXE)
                            .hideAttributes()
                            .setDisplayName(Component.text("Block Break", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(blockBreak ? "Disallowed" : "Allowed", blockBreak ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TBlockBreakEvent.name(),
                    2);

            boolean bucketEmpty = isDisallowed(EventType.TPlayerBucketEmptyEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.WATER_BUCKET)
                            .setDisplayName(Component.text("Bucket Empty", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(bucketEmpty ? "Disallowed" : "Allowed", bucketEmpty ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TPlayerBucketEmptyEvent.name(),
                    3);

            boolean bucketFill = isDisallowed(EventType.TPlayerBucketFillEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.BUCKET)
                            .setDisplayName(Component.text("Bucket Fill", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(bucketFill ? "Disallowed" : "Allowed", bucketFill ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TPlayerBucketFillEvent.name(),
                    4);

            boolean foodLevelChange = isDisallowed(EventType.TFoodLevelChangeEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.COOKED_BEEF)
                            .hideAttributes()
                            .setDisplayName(Component.text("Food Level Change", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(foodLevelChange ? "Disallowed" : "Allowed", foodLevelChange ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TFoodLevelChangeEvent.name(),
                    5);

            boolean entityDamage = isDisallowed(EventType.TEntityDamageEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.CREEPER_HEAD)
                            .setDisplayName(Component.text("Entity Damage", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(entityDamage ? "Disallowed" : "Allowed", entityDamage ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TEntityDamageEvent.name(),
                    6);

            boolean entityDamageByEntity = isDisallowed(EventType.TEntityDamageByEntityEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.DIAMOND_SWORD)
                            .hideAttributes()
                            .setDisplayName(Component.text("Entity Damage by Entity", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(entityDamageByEntity ? "Disallowed" : "Allowed", entityDamageByEntity ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TEntityDamageByEntityEvent.name(),
                    7);

            boolean entityTarget = isDisallowed(EventType.TEntityTargetEvent);
            config.addContent(ItemStackBuilder
                            .fromMaterial(Material.TARGET)
                            .setDisplayName(Component.text("Entity Target", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW)
                                            .append(Component.text(entityTarget ? "Disallowed" : "Allowed", entityTarget ? ColorPalette.COLOR_RED : ColorPalette.COLOR_GREEN))
                            ),
                    EventType.TEntityTargetEvent.name(),
                    8);
        }

        // Without forceRecreate, repeated calls return the same cached instance.
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.ALLOWED_ACTIONS.getPath();
    }
}
