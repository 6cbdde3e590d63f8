/*
 * Edits one loot-table entry: the player picks a rarity and minimum and maximum drop amounts, then
 * saves them into the item, replacing the entry in the table. The constructor receives the item
 * and table id through a context record, keeps the original stack, and works on a clone. loadStats
 * then restores any stored values, and getConfig builds the layout from them. Every click that
 * changes rarity, min or max rebuilds the config with getConfig(true) and reapplies it, so the
 * preview and lore always show the current values. Save writes the values into the item's
 * ITEM_DATA_TRANSFER JSON and swaps the entry in the manager; both Save and Cancel complete
 * navigationFuture.
 */
package de.galnono.inventories.loottables;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.core.ISillyCore;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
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

import static de.galnono.api.constants.ColorPalette.COLOR_GREEN;
import static de.galnono.api.constants.ColorPalette.COLOR_RED;
import static de.galnono.api.constants.ColorPalette.COLOR_WHITEISH;
import static de.galnono.api.constants.ColorPalette.COLOR_YELLOW;
import static de.galnono.api.util.parser.StringParser.parse;
import static de.galnono.api.util.parser.StringParser.parseWithNewLine;

public class LootTableItemInventory extends InventoryFactoryable {

    /**
     * Carries the stack to edit and the owning table id into the assisted constructor;
     * LootTableContentsInventory builds one for each editor it opens.
     */
    public record LootTableItemInventoryContext(@NotNull ItemStack item, @NotNull String lootTable) {
    }

    private final ILootTableManager lootTableManager;
    private final String lootTableId;
    private final Inventory inv;
    private final ItemStack item;
    /**
     * Kept as received so saveStats can remove the exact stack the table holds; item is the
     * working clone whose amount follows min.
     */
    private final ItemStack originalItem;
    private InventoryConfig config;
    private ItemRarity rarity;
    /**
     * The click handlers keep 1 <= min <= max <= the material's max stack size when the starting
     * values already satisfy it.
     */
    private int min, max;

    private final static String CANCEL = "cancel";
    private final static String COMMON = "common";
    private final static String UNCOMMON = "uncommon";
    private final static String RARE = "rare";
    private final static String EPIC = "epic";
    private final static String LEGENDARY = "legendary";
    private final static String MIN_AMOUNT = "min_amount";
    private final static String MAX_AMOUNT = "max_amount";
    private final static String ITEM = "item";
    private final static String SAVE = "save";

    @Inject
    public LootTableItemInventory(InventoryFactory inventoryFactory, NavigationManager navigationManager, ISillyCore core, ILootTableManager lootTableManager, @Assisted LootTableItemInventoryContext context) {
        super(inventoryFactory, navigationManager, core.getPlugin());
        this.lootTableManager = lootTableManager;
        this.inv = Bukkit.createInventory(this, 54, Component.text("Create Loot-Table item"));
        this.originalItem = context.item();
        this.item = context.item().clone();
        this.lootTableId = context.lootTable();
        // Defaults for an item with no stored data: both amounts equal the stack's current amount
        // and rarity is COMMON.
        this.min = item.getAmount();
        this.max = item.getAmount();
        this.rarity = ItemRarity.COMMON;
        // loadStats must run before the first getConfig so the initial layout shows stored values
        // instead of the defaults.
        loadStats();
        getConfig().applyTo(inv);
    }

    public void loadStats() {
        String persistentData = ItemStackBuilder.raw(item).getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
        // No stored data means the constructor defaults stay in effect.
        if (persistentData == null) {
            return;
        }

        JSONObject data = new JSONObject(persistentData);
        this.min = data.getInt("min");
        this.max = data.getInt("max");
        this.rarity = ItemRarity.valueOf(data.getString("rarity"));
        // The preview stack's amount is set to min so it shows the minimum drop.
        item.setAmount(min);
    }

    public void saveStats() {
        // Uses the same three keys that loadStats and LootTableContentsInventory's refresh read
        // back.
        JSONObject data = new JSONObject();
        data.put("min", min);
        data.put("max", max);
        data.put("rarity", rarity.name());
        ItemStackBuilder builder = ItemStackBuilder.raw(item);
        builder.setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, data.toString());
        ItemStack updatedItem = builder.build();

        // If the builder yields no stack, the table is left untouched but the navigation still
        // completes.
        if (updatedItem == null) {
            navigationFuture.complete(null);
            return;
        }

        // Removing before adding replaces the entry rather than leaving both the old and the
        // edited stack in the table.
        lootTableManager.removeItem(lootTableId, originalItem);
        lootTableManager.addItem(lootTableId, updatedItem);
        navigationFuture.complete(null);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        String identifier = config.getIdentifier(e.getCurrentItem());

        // Rarity chests and the dye row below them share identifiers, so clicking either selects
        // that rarity.
        switch (identifier) {
            case COMMON, UNCOMMON, RARE, EPIC, LEGENDARY -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                rarity = getRarityByIdentifier(identifier);
                getConfig(true).applyTo(inv);
            }
            case CANCEL -> {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                navigationFuture.complete(null);
            }
            case MIN_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Left click raises min by one but never past max; for example min 2 and max 5
                // gives min 3 and a preview amount of 3, while min 5 and max 5 changes nothing.
                if (min >= max) {
                    return;
                }
                min += 1;
                min = Math.min(min, max);
                item.setAmount(min);
                getConfig(true).applyTo(inv);
            }
            case MAX_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Max is capped at the material's stack limit, for example 64 for most blocks, so
                // it goes no higher.
                if (max >= item.getType().getMaxStackSize()) {
                    return;
                }
                max += 1;
                max = Math.min(max, item.getType().getMaxStackSize());
                getConfig(true).applyTo(inv);
            }
            case SAVE -> {
                SoundLibrary.CREATED.playSound(player);
                saveStats();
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
                // Right click lowers min by one, never below 1; for example min 1 stays 1 and min
                // 4 becomes 4 - 1 = 3.
                if (min <= 1) {
                    return;
                }
                min -= 1;
                item.setAmount(min);
                getConfig(true).applyTo(inv);
            }
            case MAX_AMOUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Max cannot drop below min, which keeps min <= max from this side.
                if (max <= min) {
                    return;
                }
                max -= 1;
                getConfig(true).applyTo(inv);
            }
            // Right-clicking a rarity button selects it just as a left click does.
            case COMMON, UNCOMMON, RARE, EPIC, LEGENDARY -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                rarity = getRarityByIdentifier(identifier);
                getConfig(true).applyTo(inv);
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return this.inv;
    }

    /**
     * The switch has no default and so covers all five ItemRarity constants; it returns the
     * identifier the buttons for that rarity are registered under.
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
     * Any unknown identifier falls back to COMMON.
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
    public InventoryConfig getConfig(boolean renew) {
        if (config == null || renew) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            List<Component> originalLore = item.lore();
            // A new list is built so appending the stats lines does not alter the item's own lore;
            // a null lore starts empty.
            ArrayList<Component> lore = originalLore == null ? new ArrayList<>() : new ArrayList<>(originalLore);

            lore.addAll(List.of(parseWithNewLine("<#626262>Rarity: " + rarity.getTextWithFormat() + "<br><#626262>Maximum Amount: <" + COLOR_YELLOW.asHexString() + ">" + max + "<br><#626262>Minimum Amount: <" + COLOR_YELLOW.asHexString() + ">" + min)));

            // Slot 13 holds the preview: the item at its min amount, with its own lore plus the
            // current rarity, max and min.
            config.addContent(ItemStackBuilder.clone(item).setDisplayName(Component.text(item.getType().name(), COLOR_GREEN)).setLore(lore), ITEM, new int[]{13});

            // Rarity chests occupy slots 29 to 33; the min and max controls sit at 19 and 25, and
            // Cancel and Save at 48 and 49.
            config.addContent(HeadsLibrary.CHEST_BROWN_COMMON.getStack().setDisplayName(parse(ItemRarity.COMMON.getTextWithFormat())), COMMON, new int[]{29});
            config.addContent(HeadsLibrary.CHEST_SILVER_UNCOMMON.getStack().setDisplayName(parse(ItemRarity.UNCOMMON.getTextWithFormat())), UNCOMMON, new int[]{30});
            config.addContent(HeadsLibrary.CHEST_BLUE_RARE.getStack().setDisplayName(parse(ItemRarity.RARE.getTextWithFormat())), RARE, new int[]{31});
            config.addContent(HeadsLibrary.CHEST_PURPLE_EPIC.getStack().setDisplayName(parse(ItemRarity.EPIC.getTextWithFormat())), EPIC, new int[]{32});
            config.addContent(HeadsLibrary.CHEST_GOLD_LEGENDARY.getStack().setDisplayName(parse(ItemRarity.LEGENDARY.getTextWithFormat())), LEGENDARY, new int[]{33});

            config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_UP_YELLOW.getStack().setDisplayName(Component.text("Min Amount", COLOR_YELLOW)).setLore(parseWithNewLine("<#626262>Increase Min Amount <" + COLOR_WHITEISH.asHexString() + ">-> <" + COLOR_YELLOW.asHexString() + ">Left Click<br><#626262>Decrease Min Amount <" + COLOR_WHITEISH.asHexString() + ">-> <" + COLOR_YELLOW.asHexString() + ">Right Click<br><#626262>Current: <" + COLOR_YELLOW.asHexString() + ">" + min)), MIN_AMOUNT, new int[]{19});
            config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_UP_GREEN.getStack().setDisplayName(Component.text("Max Amount", COLOR_YELLOW)).setLore(parseWithNewLine("<#626262>Increase Max Amount <" + COLOR_WHITEISH.asHexString() + ">-> <" + COLOR_YELLOW.asHexString() + ">Left Click<br><#626262>Decrease Max Amount <" + COLOR_WHITEISH.asHexString() + ">-> <" + COLOR_YELLOW.asHexString() + ">Right Click<br><#626262>Current: <" + COLOR_YELLOW.asHexString() + ">" + max)), MAX_AMOUNT, new int[]{25});

            config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RED_ON.getStack().setDisplayName(Component.text("Cancel", COLOR_RED)), CANCEL, new int[]{48});
            config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_GREEN_ON.getStack().setDisplayName(Component.text("Save", COLOR_GREEN)), SAVE, new int[]{49});

            // One dye per rarity goes into slots 38 to 42, directly below its chest; lime marks
            // the selected rarity and gray marks the others.
            for (int i = 0; i < ItemRarity.values().length; i++) {
                ItemRarity rarity = ItemRarity.values()[i];
                String identifier = getIdentifierByRarity(rarity);

                config.addContent(ItemStackBuilder.fromMaterial(this.rarity.equals(rarity) ? Material.LIME_DYE : Material.GRAY_DYE).setDisplayName(Component.text(" ")), identifier, new int[]{38 + i});
            }

            String identifier = getIdentifierByRarity(rarity);
            // The entry registered under the current rarity's identifier is enchanted,
            // highlighting the chosen rarity.
            config.getByIdentifier(identifier).getBuilder(false).enchant();
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.LOOT_TABLE_ITEM_EDITOR.getPath();
    }
}
