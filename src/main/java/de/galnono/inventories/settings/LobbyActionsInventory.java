/*
 * Lets an admin switch nine player actions between allowed and disallowed outside a game, each
 * shown as one item in the top row of a 27-slot chest. Each item carries its EventType name as
 * identifier, so a click maps back to the type, flips its flag in the general data manager and
 * hands the whole flag map to the action preventer. The display comes from a cached
 * InventoryConfig built from the stored flags, and it is rebuilt after each flip so the status
 * lore follows the data. A flag with no entry counts as false, meaning allowed.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.EventType;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.handlers.PlayerActionPreventer;
import de.galnono.managers.IGeneralDataManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class LobbyActionsInventory extends BasicNavigableInventory {

    /**
     * Created once in the constructor and reused by every later redraw of this instance.
     */
    private final Inventory inv;
    private final IGeneralDataManager generalDataManager;
    private final PlayerActionPreventer playerActionPreventer;
    /**
     * Cached item layout, first set by the constructor's getConfig call, so handleSlotLeftClick
     * can read the field directly.
     */
    private InventoryConfig config;

    @Inject
    public LobbyActionsInventory(InventoryFactory factory, NavigationManager navigationManager, IGeneralDataManager generalDataManager, PlayerActionPreventer playerActionPreventer, ISillyCore sillyCore) {
        super(navigationManager, sillyCore.getPlugin());
        this.generalDataManager = generalDataManager;
        this.playerActionPreventer = playerActionPreventer;
        this.inv = Bukkit.createInventory(this, 27, Component.text("Allowed Lobby Actions"));
        // Fills slots 0 to 8 from the flags as they are stored when the instance is built.
        getConfig().applyTo(inv);
    }

    /**
     * Cancelled first so no item can be taken out of the chest, including on clicks that change
     * nothing.
     */
    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        String identifier = config.getIdentifier(e.getCurrentItem());
        EventType enumValue = EventType.getOrNull(identifier);
        // Any identifier that EventType.getOrNull does not resolve ends the handler with no
        // effect.
        if (enumValue == null) return;
        // The cast assumes the clicker is a player; the player is needed only for the click sound.
        Player player = (Player) e.getWhoClicked();
        // Only the nine types that have items are handled, and any other resolved type does
        // nothing. A new toggle therefore needs both a case here and an entry in getConfig.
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
                // apply has already rebuilt the config; this call takes the cached one and writes
                // it to the chest again.
                getConfig().applyTo(inv);
            }
        }
    }

    /**
     * Flips one type's outside-game flag, redraws the chest and then passes the full flag map to
     * the action preventer.
     */
    public void apply(EventType type) {
        // An absent entry reads as false, so the first flip of a type that was never set stores
        // true, meaning disallowed.
        Boolean bool = generalDataManager.getData().disallowedOutsideGame().getOrDefault(type, false);
        generalDataManager.setDisallowedOutsideGame(type, !bool);
        // Rebuilt only after the write, so the lore is read from the data after the change.
        getConfig(true).applyTo(inv);
        // The preventer receives the whole map rather than only the type that changed.
        this.playerActionPreventer.applyListeners(generalDataManager.getData().disallowedOutsideGame());
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Rebuilt on first use or when forced; a plain getConfig() call returns the cached layout
        // with the status from its last rebuild.
        if (config == null || forceRecreate) {
            // Items are tagged under INVENTORY_IDENTIFIER, the key that getIdentifier reads back
            // on a click.
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // Every entry repeats one pattern: read the flag with default false, then place an
            // item at a fixed slot with the EventType name as its identifier, so
            // EventType.getOrNull can resolve it on a click. The lore reads "Disallowed" in light
            // red (0xFFAAAA) when the flag is true and "Allowed" in light green (0xAAFFAA)
            // otherwise.
            boolean playerMovement = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TPlayerMoveEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.FEATHER)
                            .setDisplayName(Component.text("Player Movement", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(playerMovement ? "Disallowed" : "Allowed", TextColor.color(playerMovement ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TPlayerMoveEvent.name(), 0);
            // Slots run from 0 to 8 in the same order as the cases in handleSlotLeftClick and fill
            // the chest's top row of nine.
            boolean blockPlace = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TBlockPlaceEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.BRICKS)
                            .setDisplayName(Component.text("Block Place", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(blockPlace ? "Disallowed" : "Allowed", TextColor.color(blockPlace ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TBlockPlaceEvent.name(), 1);
            boolean blockBreak = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TBlockBreakEvent, false);
            // Of the nine items, only the pickaxe, the cooked beef and the sword call
            // hideAttributes.
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.DIAMOND_PICKAXE).hideAttributes()
                            .setDisplayName(Component.text("Block Break", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(blockBreak ? "Disallowed" : "Allowed", TextColor.color(blockBreak ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TBlockBreakEvent.name(), 2);
            boolean bucketEmpty = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TPlayerBucketEmptyEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.WATER_BUCKET)
                            .setDisplayName(Component.text("Bucket Empty", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(bucketEmpty ? "Disallowed" : "Allowed", TextColor.color(bucketEmpty ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TPlayerBucketEmptyEvent.name(), 3);
            boolean bucketFill = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TPlayerBucketFillEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.BUCKET)
                            .setDisplayName(Component.text("Bucket Fill", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(bucketFill ? "Disallowed" : "Allowed", TextColor.color(bucketFill ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TPlayerBucketFillEvent.name(), 4);
            boolean foodLevelChange = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TFoodLevelChangeEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.COOKED_BEEF).hideAttributes()
                            .setDisplayName(Component.text("Food Level Change", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(foodLevelChange ? "Disallowed" : "Allowed", TextColor.color(foodLevelChange ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TFoodLevelChangeEvent.name(), 5);
            boolean entityDamage = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TEntityDamageEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CREEPER_HEAD)
                            .setDisplayName(Component.text("Entity Damage", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(entityDamage ? "Disallowed" : "Allowed", TextColor.color(entityDamage ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TEntityDamageEvent.name(), 6);
            boolean entityDamageByEntity = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TEntityDamageByEntityEvent, false);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.DIAMOND_SWORD).hideAttributes()
                            .setDisplayName(Component.text("Entity Damage by Entity", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(entityDamageByEntity ? "Disallowed" : "Allowed", TextColor.color(entityDamageByEntity ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TEntityDamageByEntityEvent.name(), 7);
            boolean entityTarget = generalDataManager.getData().disallowedOutsideGame().getOrDefault(EventType.TEntityTargetEvent, false);
            // Slot 8 is the last slot in the top row, so a tenth toggle would start the second row
            // at slot 9.
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.TARGET)
                            .setDisplayName(Component.text("Entity Target", ColorPalette.COLOR_RED))
                            .setLore(
                                    Component.text("Status: ", ColorPalette.COLOR_YELLOW).append(Component.text(entityTarget ? "Disallowed" : "Allowed", TextColor.color(entityTarget ? 0xFFAAAA : 0xAAFFAA)))
                            )
                    , EventType.TEntityTargetEvent.name(), 8);
        }
        // Only slots 0 to 8 receive items, and this config gives the chest's other 18 slots
        // nothing.
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.ALLOWED_SETTINGS.getPath();
    }
}
