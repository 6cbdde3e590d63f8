/*
 * Provides a 54-slot chest menu for setting the rarity and the minimum and maximum drop amount of
 * one loot-table item. The constructor works on a clone of the context item and starts from the
 * stack's amount and COMMON; it then overrides these with JSON stored on the item, if there is
 * any. Each click that changes rarity, min or max rebuilds the whole layout through
 * getConfig(true) and reapplies it. Save writes the values back as JSON and puts the updated stack
 * into the table in place of the original. Abort only completes the navigation future.
 */
package de.galnono.inventories.loottables;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.ILootTableManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class LootItemConfigInventory extends InventoryFactoryable {

    private final ILootTableManager lootTableManager;
    private final String lootTableId;
    private final Inventory inv;
    /**
     * Working copy; its amount is kept equal to min, so the preview in slot 13 shows the minimum
     * drop.
     */
    private final ItemStack item;
    /**
     * Kept unmodified, so saveStats can remove the exact stack the menu was opened with from the
     * loot table.
     */
    private final ItemStack originalItem;
    private InventoryConfig config;

    private ItemRarity rarity;
    /**
     * Click handling keeps 1 <= min <= max <= the material's maximum stack size, as long as the
     * starting values already satisfy this.
     */
    private int min;
    private int max;

    /**
     * Identifiers tie each rendered button to its click branch. The five rarity strings are shared
     * by the chest heads and by the dye indicators below them.
     */
    private static final String CANCEL = "cancel";
    private static final String COMMON = "common";
    private static final String UNCOMMON = "uncommon";
    private static final String RARE = "rare";
    private static final String EPIC = "epic";
    private static final String LEGENDARY = "legendary";
    private static final String MIN_AMOUNT = "min_amount";
    private static final String MAX_AMOUNT = "max_amount";
    private static final String ITEM = "item";
    private static final String SAVE = "save";

    @Inject
    public LootItemConfigInventory(InventoryFactory factory, NavigationRegistry navigationRegistry, ISillyCore sillyCore, ILootTableManager lootTableManager, @Assisted LootTableItemInventoryContext context) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.lootTableManager = lootTableManager;
        this.inv = Bukkit.createInventory(this, 54, Component.text("Create Loot-Table item"));
        originalItem = context.item();
        item = context.item().clone();
        this.lootTableId = context.lootTable();
        // Without stored data both bounds start at the stack's amount, so a stack of 16 gives a
        // fixed drop of 16.
        min = item.getAmount();
        max = item.getAmount();
        rarity = ItemRarity.COMMON;
        // Must run before the first getConfig, so the initial lore and the highlighted rarity
        // reflect the stored values.
        loadStats();
        getConfig().applyTo(inv);
    }

    /**
     * Parses the transfer string written by saveStats; when the key is absent, the constructor
     * defaults stay. The rarity is resolved with valueOf, so the stored name must match a constant
     * exactly or an IllegalArgumentException is thrown. The preview amount is then reset to min.
     */
    public void loadStats() {
        String persistentData = ItemStackBuilder.raw(item).getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
        if (persistentData == null) {
            return;
        }
        JSONObject data = new JSONObject(persistentData);
        min = data.getInt("min");
        max = data.getInt("max");
        rarity = ItemRarity.valueOf(data.getString("rarity"));
        item.setAmount(min);
    }

    /**
     * Serialises min, max and the rarity name into the working copy's transfer key, then removes
     * the original stack from the named table and adds the built one. If building yields null, the
     * table is not touched and the navigation future is completed here instead.
     */
    public void saveStats() {
        JSONObject data = new JSONObject();
        data.put("min", min);
        data.put("max", max);
        data.put("rarity", rarity.name());
        ItemStackBuilder builder = ItemStackBuilder.raw(item);
        builder.setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, data.toString());
        ItemStack updatedItem = builder.build();
        if (updatedItem == null) {
            navigationFuture.complete(null);
            return;
        }
        lootTableManager.removeItem(lootTableId, originalItem);
        lootTableManager.addItem(lootTableId, updatedItem);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        String identifier = config.getIdentifier(e.getCurrentItem());
        switch (identifier) {
            case COMMON, UNCOMMON, RARE, EPIC, LEGENDARY -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                rarity = getRarityByIdentifier(identifier);
                getConfig(true).applyTo(inv);
            }
            case MIN_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Min never goes past max: with min 3 and max 3 the click only plays the sound.
                if (min < max) {
                    min = Math.min(min + 1, max);
                    item.setAmount(min);
                    getConfig(true).applyTo(inv);
                }
            }
            case MAX_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The upper bound is the material's stack limit, so for a material that stacks to
                // 64, max stops at 64.
                if (max < item.getType().getMaxStackSize()) {
                    max = Math.min(max + 1, item.getType().getMaxStackSize());
                    getConfig(true).applyTo(inv);
                }
            }
            case SAVE -> {
                SoundLibrary.CREATED.playSound(player);
                saveStats();
                // Save and Abort both end the menu by completing the navigation future with null;
                // only Save changes the loot table.
                navigationFuture.complete(null);
            }
            case CANCEL -> {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                navigationFuture.complete(null);
            }
        }
    }

    @Override
    public void handleSlotRightClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        String identifier = config.getIdentifier(e.getCurrentItem());
        switch (identifier) {
            case MIN_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                if (min > 1) {
                    min--;
                    // Keeps the preview amount in step with the lowered min.
                    item.setAmount(min);
                    getConfig(true).applyTo(inv);
                }
            }
            case MAX_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                if (max > min) {
                    max--;
                    getConfig(true).applyTo(inv);
                }
            }
            case COMMON, UNCOMMON, RARE, EPIC, LEGENDARY -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                rarity = getRarityByIdentifier(identifier);
                getConfig(true).applyTo(inv);
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    /**
     * The switch expression over the enum has no default, so adding a rarity constant without a
     * case here is a compile error.
     */
    private @NotNull String getIdentifierByRarity(ItemRarity rarity) {
        return switch (rarity) {
            case COMMON -> COMMON;
            case UNCOMMON -> UNCOMMON;
            case RARE -> RARE;
            case EPIC -> EPIC;
            case LEGENDARY -> LEGENDARY;
        };
    }

    /**
     * Inverse of getIdentifierByRarity; any unknown string falls back to COMMON.
     */
    private @NotNull ItemRarity getRarityByIdentifier(@NotNull String identifier) {
        return switch (identifier) {
            case COMMON -> ItemRarity.COMMON;
            case UNCOMMON -> ItemRarity.UNCOMMON;
            case RARE -> ItemRarity.RARE;
            case EPIC -> ItemRarity.EPIC;
            case LEGENDARY -> ItemRarity.LEGENDARY;
            default -> ItemRarity.COMMON;
        };
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            List<Component> originalLore = item.lore();
            // Appends the summary lines to a new list, so the list returned for the working copy's
            // lore is not changed; a null lore starts from empty.
            ArrayList<Component> lore = originalLore == null ? new ArrayList<>() : new ArrayList<>(originalLore);
            lore.addAll(List.of(StringParser.parseWithNewLine(
                    "<#626262>Rarity: " + rarity.getTextWithFormat() + "<br>" +
                            "<#626262>Maximum Amount: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + max + "<br>" +
                            "<#626262>Minimum Amount: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + min
            )));
            // The preview is a clone named after the material, with the item's lore plus rarity,
            // max and min.
            config.addContent(
                    ItemStackBuilder.clone(item).setDisplayName(Component.text(item.getType().name(), ColorPalette.COLOR_GREEN)).setLore(lore),
                    ITEM,
                    13
            );

            config.addContent(
                    HeadsLibrary.CHEST_BROWN_COMMON.getStack().setDisplayName(StringParser.parse(ItemRarity.COMMON.getTextWithFormat())),
                    COMMON,
                    29
            );

            config.addContent(
                    HeadsLibrary.CHEST_SILVER_UNCOMMON.getStack().setDisplayName(StringParser.parse(ItemRarity.UNCOMMON.getTextWithFormat())),
                    UNCOMMON,
                    30
            );

            config.addContent(
                    HeadsLibrary.CHEST_BLUE_RARE.getStack().setDisplayName(StringParser.parse(ItemRarity.RARE.getTextWithFormat())),
                    RARE,
                    31
            );

            config.addContent(
                    HeadsLibrary.CHEST_PURPLE_EPIC.getStack().setDisplayName(StringParser.parse(ItemRarity.EPIC.getTextWithFormat())),
                    EPIC,
                    32
            );

            config.addContent(
                    HeadsLibrary.CHEST_GOLD_LEGENDARY.getStack().setDisplayName(StringParser.parse(ItemRarity.LEGENDARY.getTextWithFormat())),
                    LEGENDARY,
                    33
            );

            // The min and max buttons show their current values, so each rebuild after a click
            // updates them.
            config.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_DOWN_GREEN.getStack()
                            .setDisplayName(Component.text("Min Amount", ColorPalette.COLOR_YELLOW))
                            .setLore(StringParser.parseWithNewLine("<#626262>Increase Min Amount <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">-> <" + ColorPalette.COLOR_YELLOW.asHexString() + ">Left Click<br>" +
                                    "<#626262>Decrease Min Amount <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">-> <" + ColorPalette.COLOR_YELLOW.asHexString() + ">Right Click<br>" +
                                    "<#626262>Current: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + min
                            )),
                    MIN_AMOUNT,
                    19
            );

            config.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_UP_GREEN.getStack()
                            .setDisplayName(Component.text("Max Amount", ColorPalette.COLOR_YELLOW))
                            .setLore(StringParser.parseWithNewLine("<#626262>Increase Max Amount <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">-> <" + ColorPalette.COLOR_YELLOW.asHexString() + ">Left Click<br>" +
                                    "<#626262>Decrease Max Amount <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">-> <" + ColorPalette.COLOR_YELLOW.asHexString() + ">Right Click<br>" +
                                    "<#626262>Current: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + max
                            )),
                    MAX_AMOUNT,
                    25
            );

            config.addContent(
                    HeadsLibrary.RED_CROSS.getStack().setDisplayName(Component.text("Abort", ColorPalette.COLOR_RED)),
                    CANCEL,
                    48
            );

            config.addContent(
                    HeadsLibrary.GREEN_CHECK_MARK.getStack().setDisplayName(Component.text("Save", ColorPalette.COLOR_GREEN)),
                    SAVE,
                    49
            );

            // Selection indicators below the rarity chests, highlighting the current rarity
            for (int i = 0; i < 5; i++) {
                // Indexing values() with 0-4 relies on there being five constants in declaration
                // order, mapped to slots 38 (COMMON) through 42 (LEGENDARY).
                ItemRarity rarity = ItemRarity.values()[i];
                String identifier = getIdentifierByRarity(rarity);
                // Each dye reuses its rarity's identifier, so clicking an indicator selects that
                // rarity just as its chest does. The dye is lime only for the selected rarity.
                config.addContent(
                        ItemStackBuilder.fromMaterial(this.rarity.equals(rarity) ? Material.LIME_DYE : Material.GRAY_DYE).setDisplayName(Component.text(" ")),
                        identifier,
                        38 + i
                );
            }

            // Marks the selected rarity by enchanting the content registered under its identifier.
            String identifier = getIdentifierByRarity(rarity);
            config.getByIdentifier(identifier).getBuilder(false).enchant();
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.LOOT_ITEM_CONFIG.getPath();
    }


    /**
     * Carries the stack to edit and the id of the loot table it belongs to, or is to be added to.
     */
    public record LootTableItemInventoryContext(@NotNull ItemStack item, @NotNull String lootTable) {
    }
}
