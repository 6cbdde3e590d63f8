/*
 * Shows the contents of one loot table in a 54-slot chest, sorted by rarity and split into pages
 * of 45, with Previous and Next buttons in the bottom row. Each displayed stack is a clone tagged
 * with its index in the sorted list, and lootTableContents maps that index back to the stored
 * stack. A left click opens the item config menu for the stored stack, and a shift-left click
 * removes it from the table. A non-empty stack clicked outside this chest opens the same menu for
 * that stack and this table. The layout is redrawn on every execute, page change and removal.
 */
package de.galnono.inventories.loottables;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.LootTable;
import de.galnono.api.inventory.IInventory;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import org.jspecify.annotations.NonNull;

public class LootTableEditorInventory extends InventoryFactoryable {

    // Maps the index in the sorted loot table contents to the original item
    private final Map<Integer, ItemStack> lootTableContents = new HashMap<>();

    private final ILootTableManager lootTableManager;
    private final String lootTableId;
    private final Inventory inv;
    /**
     * Static, so every editor instance shares one layout field; each refresh rebuilds it for the
     * instance being refreshed.
     */
    private static InventoryConfig config;

    /**
     * Slots 0-44 hold items; the bottom row, 45-53, is used for navigation.
     */
    private static final int SLOTS_PER_PAGE = 45;

    private static final String ITEM_IDENTIFIER = "item_identifier";
    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String BACK = "back";
    /**
     * Zero-based. Only the page buttons change it, and getConfig shows those buttons only when the
     * target page exists.
     */
    private int page = 0;

    @Inject
    public LootTableEditorInventory(InventoryFactory factory, NavigationRegistry navigationRegistry, ISillyCore sillyCore, ILootTableManager lootTableManager, @Assisted String lootTableId) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.inv = Bukkit.createInventory(this, 54, Component.text("Loot Table Contents"));
        this.lootTableManager = lootTableManager;
        this.lootTableId = lootTableId;
    }


    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        refreshInventory();
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        String modelId = config.getIdentifier(e.getCurrentItem());
        lootTableManager.getLootTable(lootTableId);
        switch (modelId) {
            case NEXT_PAGE -> {
                page++;
                refreshInventory();
                SoundLibrary.INVENTORY_CLICK.playSound(player);
            }
            case PREVIOUS_PAGE -> {
                page--;
                refreshInventory();
                SoundLibrary.INVENTORY_CLICK.playSound(player);
            }
            case ITEM_IDENTIFIER -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The index written by refreshInventory is the position in the sorted list, not
                // the slot, so the third slot on page 1 carries 47.
                Integer value = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER);
                ItemStack item = lootTableContents.get(value);
                // Shift-click removes the stored stack, not the display clone with its added lore,
                // and then redraws the current page.
                if (e.isShiftClick()) {
                    lootTableContents.remove(value);
                    lootTableManager.removeItem(lootTableId, item);
                    refreshInventory();
                } else {
                    navigationRegistry.navigate(plugin, InventoryPath.LOOT_ITEM_CONFIG.getPath(), player, new LootItemConfigInventory.LootTableItemInventoryContext(item, lootTableId));
                }
            }
        }
    }

    @Override
    public void handleOutsideClick(InventoryClickEvent e) {
        e.setCancelled(true);
        ItemStack item = e.getCurrentItem();
        if (item == null || item.getType().isAir()) {
            return;
        }
        navigationRegistry.navigate(plugin, InventoryPath.LOOT_ITEM_CONFIG.getPath(), (Player) e.getWhoClicked(), new LootItemConfigInventory.LootTableItemInventoryContext(item, lootTableId));
    }

    @Override
    public void handleSlotRightClick(InventoryClickEvent e) {
        e.setCancelled(true);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    /**
     * Applies the rebuilt navigation layout first, then writes item clones into slots 0-44. With
     * 100 items on page 1, offset is 45 and max is min(100, 90) = 90, so indexes 45-89 fill slots
     * 0-44. On page 2, indexes 90-99 fill slots 0-9.
     */
    private void refreshInventory() {
        getConfig(true).applyTo(inv);
        LootTable lootTable = lootTableManager.getLootTable(lootTableId);
        List<ItemStack> contents = getSortedItemStacks(lootTable);
        int max = Math.min(contents.size(), page * SLOTS_PER_PAGE + SLOTS_PER_PAGE);
        int offset = page * SLOTS_PER_PAGE;
        for (int idx = offset; idx < max; idx++) {
            ItemStack item = contents.get(idx);
            ItemStackBuilder clone = ItemStackBuilder.clone(item);
            int slot = idx - offset;
            String persistentData = clone.getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
            if (persistentData == null) {
                // Stacks without stored data are shown as COMMON with min and max 1; this default
                // is only displayed and is not written back to the stack.
                persistentData = "{\"min\": 1, \"max\": 1, \"rarity\": \"COMMON\"}";
            }
            JSONObject data = new JSONObject(persistentData);
            // Records which stored stack the clone at this index stands for.
            lootTableContents.put(idx, item);
            inv.setItem(
                    slot,
                    clone.setDisplayName(Component.text(item.getType().name(), ColorPalette.COLOR_GREEN))
                            .setLore(StringParser.parseWithNewLine(
                                    "<#626262>Rarity: " + ItemRarity.valueOf(data.getString("rarity")).getTextWithFormat() + "<br>" +
                                            "<#626262>Maximum Amount: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + data.getInt("max") + "<br>" +
                                            "<#626262>Minimum Amount: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + data.getInt("min") + "<br>" +
                                            "<#880000>Left Click <" + ColorPalette.COLOR_YELLOW.asHexString() + "> -> <" + ColorPalette.COLOR_YELLOW.asHexString() + ">edit item<br>" +
                                            "<#880000>Shift + Left Click <" + ColorPalette.COLOR_YELLOW.asHexString() + "> -> <" + ColorPalette.COLOR_YELLOW.asHexString() + ">remove from loot table"
                            ))
                            .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, ITEM_IDENTIFIER)
                            .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER, idx)
                            .build()
            );
        }
    }

    /**
     * Sorts a copy of the contents by rarity ordinal, COMMON first and LEGENDARY last; stacks
     * without data count as COMMON. List.sort is stable, so stacks of equal rarity keep the
     * table's order.
     */
    private static @NonNull List<ItemStack> getSortedItemStacks(LootTable lootTable) {
        List<ItemStack> contents = new ArrayList<>(lootTable.getContents());
        contents.sort((item1, item2) -> {
            ItemRarity rarity1 = ItemRarity.COMMON;
            ItemRarity rarity2 = ItemRarity.COMMON;
            String data1 = item1.getPersistentDataContainer().get(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
            if (data1 != null) {
                JSONObject json1 = new JSONObject(data1);
                rarity1 = ItemRarity.valueOf(json1.getString("rarity"));
            }
            String data2 = item2.getPersistentDataContainer().get(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
            if (data2 != null) {
                JSONObject json2 = new JSONObject(data2);
                rarity2 = ItemRarity.valueOf(json2.getString("rarity"));
            }
            return rarity1.compareTo(rarity2);
        });
        return contents;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            // Next appears only when items exist past this page. With 100 items, (page + 1) * 45
            // is 45 on page 0 and 90 on page 1, both below 100, but 135 on page 2.
            if (page * SLOTS_PER_PAGE + SLOTS_PER_PAGE < lootTableManager.getLootTable(lootTableId).getContents().size()) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(Component.text("Next Page", ColorPalette.COLOR_YELLOW)), NEXT_PAGE, 53);
            }
            // Previous goes in slot 45 and Next in slot 53, the two corners of the bottom row.
            if (page > 0) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_LEFT_YELLOW_ON.getStack().setDisplayName(Component.text("Previous Page", ColorPalette.COLOR_YELLOW)), PREVIOUS_PAGE, 45);
            }
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.LOOT_TABLE_EDITOR.getPath();
    }
}
