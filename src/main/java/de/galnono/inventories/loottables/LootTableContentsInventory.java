/*
 * Shows the items of one loot table in a 54-slot chest menu and sends clicks on them to the item
 * editor or to removal. Each time the menu opens, execute rebuilds the grid from the loot-table
 * manager. Each displayed copy carries an identifier tag and its index in the table's contents
 * list. The left-click handler reads that index back to find the original stack in
 * lootTableContents. A plain left click opens LootTableItemInventory for that stack, and a
 * shift-left click removes it from the table and redraws. Clicking a non-empty stack outside the
 * menu also opens the editor for that stack.
 */
package de.galnono.inventories.loottables;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.LootTable;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.ILootTableManager;

import java.util.HashMap;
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

import static de.galnono.api.constants.ColorPalette.COLOR_GREEN;
import static de.galnono.api.constants.ColorPalette.COLOR_YELLOW;

public class LootTableContentsInventory extends InventoryFactoryable {

    /**
     * Maps a contents-list index to the table's own stack for that slot; refreshInvnetory fills it
     * and shift-click removal deletes from it.
     */
    private final Map<Integer, ItemStack> lootTableContents = new HashMap<>();
    private final ILootTableManager lootTableManager;
    private final String lootTableId;
    private final Inventory inv;
    /**
     * Static, so every instance of this menu shares one InventoryConfig; each refresh replaces it
     * for all of them, and the click handler reads identifiers through whichever one is current.
     */
    private static InventoryConfig config;
    /**
     * Page 0 covers contents indexes 0 to 44 and page 1 covers 45 to 89.
     */
    private final static int SLOTS_PER_PAGE = 45;
    private static final String ITEM_IDENTIFIER = "item_identifier";
    private final static String BACK = "back";
    private int page = 0;

    @Inject
    public LootTableContentsInventory(InventoryFactory inventoryFactory, NavigationManager navigationManager, ISillyCore core, ILootTableManager lootTableManager, @Assisted String lootTableId) {
        super(inventoryFactory, navigationManager, core.getPlugin());
        // Passing this as the holder lets click events on the 54-slot (six-row) inventory be
        // routed back to this object.
        this.inv = Bukkit.createInventory(this, 54, Component.text("Loot Table Contents"));
        this.lootTableManager = lootTableManager;
        this.lootTableId = lootTableId;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // The grid is rebuilt before the base class opens the menu, so every opening shows the
        // table's current contents.
        refreshInvnetory();
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();

        // Only ITEM_IDENTIFIER is acted on; any other tag falls through the switch without effect.
        String modelId = config.getIdentifier(e.getCurrentItem());

        LootTable lootTable = lootTableManager.getLootTable(lootTableId);

        switch (modelId) {
            case ITEM_IDENTIFIER -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The index stored on the clicked copy is the key into lootTableContents, which
                // returns the table's own stack rather than the decorated copy.
                Integer value = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER);
                ItemStack item = lootTableContents.get(value);

                // Shift-click removes the entry both locally and in the manager, then redraws; a
                // plain click opens the editor with the original stack.
                if (e.isShiftClick()) {
                    lootTableContents.remove(value);
                    lootTableManager.removeItem(lootTableId, item);
                    refreshInvnetory();
                } else {
                    navigationManager.navigate(plugin, InventoryPath.LOOT_TABLE_ITEM_EDITOR.getPath(), player, new LootTableItemInventory.LootTableItemInventoryContext(item, lootTableId));
                }
            }
        }
    }

    @Override
    public void handleOutsideClick(InventoryClickEvent e) {
        e.setCancelled(true);
        ItemStack item = e.getCurrentItem();
        // Empty or air clicks are ignored so the editor is never opened with nothing to edit.
        if (item == null || item.getType().isAir()) {
            return;
        }

        navigationManager.navigate(plugin, InventoryPath.LOOT_TABLE_ITEM_EDITOR.getPath(), (Player) e.getWhoClicked(), new LootTableItemInventory.LootTableItemInventoryContext(item, lootTableId));
    }

    @Override
    public void handleSlotRightClick(InventoryClickEvent e) {
        e.setCancelled(true);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return this.inv;
    }

    private void refreshInvnetory() {
        // A fresh config is created and applied before the items are laid out.
        getConfig(true).applyTo(inv);
        LootTable lootTable = lootTableManager.getLootTable(lootTableId);

        // The loop stops at the end of the page or the end of the list, whichever is sooner; with
        // 50 items, page 0 gives min(50, 45) = 45 (indexes 0 to 44) and page 1 gives min(50, 90) =
        // 50 (indexes 45 to 49).
        int max = Math.min(lootTable.getContents().size(), (page * SLOTS_PER_PAGE) + SLOTS_PER_PAGE);
        int offset = page * SLOTS_PER_PAGE;
        for (int idx = offset; idx < max; idx++) {
            ItemStack item = lootTable.getContents().get(idx);
            ItemStackBuilder clone = ItemStackBuilder.clone(item);
            String persistentData = clone.getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
            // Items never saved by the editor get defaults (min 1, max 1, COMMON), so the JSON
            // always holds the three keys read below.
            if (persistentData == null) {
                persistentData = "{\"min\": 1, \"max\": 1, \"rarity\": \"COMMON\"}";
            }

            JSONObject data = new JSONObject(persistentData);

            // The table's own stack is remembered under its index, while the displayed stack is
            // built from ItemStackBuilder.clone and carries the lore and tags.
            lootTableContents.put(idx, item);
            inv.setItem(idx, clone.setDisplayName(Component.text(item.getType().name(), COLOR_GREEN))
                    .setLore(StringParser.parseWithNewLine("<#626262>Rarity: " + ItemRarity.valueOf(data.getString("rarity")).getTextWithFormat() + "<br><#626262>Maximum Amount: <" + COLOR_YELLOW.asHexString() + ">" + data.getInt("max") + "<br><#626262>Minimum Amount: <" + COLOR_YELLOW.asHexString() + ">" + data.getInt("min") + "<br><#880000>Left Click <" + COLOR_YELLOW.asHexString() + "> -> <" + COLOR_YELLOW.asHexString() + ">edit item<br><#880000>Shift + Left Click <" + COLOR_YELLOW.asHexString() + "> -> <" + COLOR_YELLOW.asHexString() + ">remove from loot table"))
                    .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, ITEM_IDENTIFIER)
                    .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER, idx).build());
        }
    }

    @Override
    public InventoryConfig getConfig(boolean renew) {
        // Created on first use; renew forces a new empty config.
        if (config == null || renew) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.LOOT_TABLES_CONTENT_OVERVIEW.getPath();
    }
}
