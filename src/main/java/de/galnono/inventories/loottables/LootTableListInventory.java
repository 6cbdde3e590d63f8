/*
 * Shows a three-row chest menu listing the stored loot tables and drives creating, editing and
 * deleting them. Opening refreshes the item layout from the loot table manager. Left-clicks are
 * routed by the identifier stored on each item: a plain click opens the editor, a shift-click asks
 * for a yes/no deletion, and the create button starts a chained chat and click dialog. Every
 * dialog stage writes into one shared map and returns a Boolean future, and a false result skips
 * all later stages. Successful or failed changes end with a refresh and the menu being reopened.
 */
package de.galnono.inventories.loottables;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
import de.galnono.SillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.config.LootTable;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.inventories.InventoryFactoryable;
import de.galnono.managers.ILootTableManager;
import de.galnono.util.ChatUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;

public class LootTableListInventory extends InventoryFactoryable {

    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final IEventListenerManager eventListenerManager;
    private final ILootTableManager lootTableManager;
    private final BukkitScheduler scheduler;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    private final Inventory inv;

    /**
     * Zero-based page index; it sets which 18-entry slice of the loot table list refreshInventory
     * writes.
     */
    private int page = 0;
    /**
     * Built on first use by getConfig(boolean) and then reused until a forced recreate.
     */
    private InventoryConfig config;

    /**
     * The first two rows of the 27-slot menu hold loot tables; the third row holds controls such
     * as the create button at slot 22.
     */
    private static final int SLOTS_PER_PAGE = 18;
    private static final String LOOT_TABLE = "loot-table";
    private static final String CREATE_LOOT_TABLE = "create-loot-table";
    private static final String BACK = "back";

    @Inject
    public LootTableListInventory(InventoryFactory factory, NavigationRegistry navigationRegistry,
                                  IEventListenerManager eventListenerManager, ISillyCore sillyCore,
                                  ILootTableManager lootTableManager, Broadcaster broadcaster, BukkitScheduler scheduler,
                                  ActionResponseBuilderFactory actionResponseBuilderFactory) {
        super(factory, navigationRegistry, sillyCore.getPlugin());
        this.lootTableManager = lootTableManager;
        // Passing this as the holder ties the Bukkit inventory to this object, which getInventory
        // returns.
        this.inv = Bukkit.createInventory(this, 27, Component.text("Loot Tables"));
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.eventListenerManager = eventListenerManager;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
        this.scheduler = scheduler;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Rebuilding before opening makes the menu show tables created or deleted since the last
        // view.
        refreshInventory();
        return super.execute(player);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.LOOT_TABLE_LIST.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling first keeps the player from taking or moving any menu item, whichever branch
        // runs.
        e.setCancelled(true);
        // The identifier is the INVENTORY_IDENTIFIER value written on the item: "loot-table" for
        // list entries and "create-loot-table" for the button; other values match no case and do
        // nothing.
        String modelId = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (modelId) {
            case LOOT_TABLE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                if (e.isShiftClick()) {
                    // The menu is closed before the confirmation prompt so the question can take
                    // over the player's view.
                    inv.close();
                    deleteConfirm(player, e.getCurrentItem());
                    return;
                }
                // The loot table id stored under INVENTORY_VALUE by refreshInventory is passed on
                // so the editor opens that exact table.
                String lootTableId = ItemStackBuilder.raw(e.getCurrentItem())
                        .getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                navigationRegistry.navigate(plugin, InventoryPath.LOOT_TABLE_EDITOR.getPath(), player, lootTableId);
            }
            case CREATE_LOOT_TABLE -> {
                // Closing the menu lets the player type the chat answers the creation dialog asks
                // for.
                inv.close();
                createLootTable(e);
            }
        }
    }


    /**
     * Runs a four-step dialog: id, name, description, then an icon taken from a left-click. Each
     * step stores its answer in the shared map under "id", "name", "description" and "material".
     * Each stage returns false on failure, and later stages pass the false along without
     * prompting. The table is created only after all four steps succeed.
     */
    private void createLootTable(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        Map<String, String> map = new HashMap<>();

        // The whole dialog is started as a scheduled task of the plugin rather than directly
        // inside the click handler.
        scheduler.runTask(sillyCore.getPlugin(), () -> {
                    ChatUtils.clearChatForPlayer(player);
                    broadcaster.sendWithPrefix(ComponentUtils.withHoverInfo(
                            Component.text("Please enter the loot table id (max 30 characters)", ColorPalette.COLOR_GREEN),
                            Component.text("This id must be unique and is later used to identify the loot tables for the plugins", ColorPalette.COLOR_YELLOW)
                    ), player);

                    // The validator rejects, in order, ids over 30 characters, ids with characters
                    // outside the pattern, and ids already in use. For example "dungeon/chest_1"
                    // passes the pattern, while "Dungeon" fails because of the capital D.
                    waitForChatInput(player, map, "id", 30, text -> {
                        if (text.length() > 30) {
                            broadcaster.sendWithPrefix(Component.text("Loot table id is too long! (max 30 characters)", ColorPalette.COLOR_RED), player);
                            return false;
                        }
                        if (!Pattern.compile("^[a-z0-9_\\-./]+$").matcher(text).matches()) {
                            broadcaster.sendWithPrefix(Component.text("Loot table id can only contain lowercase letters, numbers, underscores, hyphens, dots and slashes. (^[a-z0-9_\\\\-./]+$)", ColorPalette.COLOR_RED), player);
                            return false;
                        }
                        if (lootTableManager.getLootTable(text) != null) {
                            broadcaster.sendWithPrefix(Component.text("Loot table id already exists! Please choose a different one", ColorPalette.COLOR_RED), player);
                            return false;
                        }
                        return true;
                    }).thenCompose(success -> {
                                // A failed id step yields false here, so no name prompt is sent.
                                if (!success) return CompletableFuture.completedFuture(false);
                                ChatUtils.clearChatForPlayer(player);
                                broadcaster.sendWithPrefix(ComponentUtils.withHoverInfo(
                                        Component.text("Please enter the name for the loot table (max 30 characters)").color(ColorPalette.COLOR_GREEN),
                                        Component.text("This can hold a color with the name e.g.: <" + ColorPalette.COLOR_GREEN.asHexString() + ">Some <"
                                                        + ColorPalette.COLOR_RED.asHexString() + ">Name", ColorPalette.COLOR_YELLOW).appendNewline()
                                                .append(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Rendered: <"
                                                        + ColorPalette.COLOR_GREEN.asHexString() + ">Some <"
                                                        + ColorPalette.COLOR_RED.asHexString() + ">Name"))
                                ), player);
                                return waitForChatInput(player, map, "name", 30, text -> {
                                    // Length is checked on the visible text after markup is
                                    // parsed, so color tags do not count. A colored "Some Name"
                                    // counts as 9 characters.
                                    String plainText = PlainTextComponentSerializer.plainText().serialize(StringParser.parse(text));
                                    if (plainText.length() > 30) {
                                        player.sendMessage(Component.text("Loot table name is too long! (max 30 characters)", ColorPalette.COLOR_RED));
                                        return false;
                                    }
                                    return true;
                                });
                            }
                    ).thenCompose(success -> {
                        if (!success) return CompletableFuture.completedFuture(false);
                        ChatUtils.clearChatForPlayer(player);
                        broadcaster.sendWithPrefix(Component.text("Please enter the loot table description or 'none' if you don't want one", ColorPalette.COLOR_GREEN)
                                .hoverEvent(Component.text("This can hold a color with the name e.g.: <" + ColorPalette.COLOR_GREEN.asHexString() + ">Some <"
                                                + ColorPalette.COLOR_RED.asHexString() + ">description", ColorPalette.COLOR_YELLOW).appendNewline()
                                        .append(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Rendered: <"
                                                + ColorPalette.COLOR_GREEN.asHexString() + ">Some <"
                                                + ColorPalette.COLOR_RED.asHexString() + ">description")))
                                , player);
                        // Any description text is accepted, and this step gets a time to respond
                        // of 60 instead of 30.
                        return waitForChatInput(player, map, "description", 60, text -> true);
                    }).thenCompose(success -> {
                        if (!success) return CompletableFuture.completedFuture(false);
                        ChatUtils.clearChatForPlayer(player);
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Please left-click the item you want to use as loot table icon", player);
                        // The icon comes from the item the player left-clicks with, not from chat
                        // input.
                        return waitForItemInteract(player, map);
                    }).thenAccept(success -> {
                        if (!success) return;
                        String description = map.get("description");
                        // The word "none", in any letter case, stands for an empty description.
                        if (description.equalsIgnoreCase("none")) {
                            description = "";
                        }
                        // The stored material is the Material enum name of the held item, for
                        // example "DIAMOND_SWORD".
                        lootTableManager.createLootTable(map.get("id"), map.get("name"), description, map.get("material"));
                        ChatUtils.clearChatForPlayer(player);
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Loot table created successfully", player);
                        // Refreshing before showing puts the new table's item into the list the
                        // player sees.
                        refreshInventory();
                        showPlayer(player);
                    });
                }
        );
    }


    /**
     * Asks a yes/no question with this menu set as the return target. The item is passed on so its
     * stored id can be read after the answer arrives.
     */
    private void deleteConfirm(Player player, ItemStack item) {
        player.closeInventory();
        ItemResponseDefaults.requestYesNo(actionResponseBuilderFactory.createItemResponseBuilder()
                        .withPlayer(player)
                        .withQuestionLine(Component.text("Are you sure you want to delete this loot table? This action cannot be undone!", ColorPalette.COLOR_RED))
                        .withReturnToInventory(this))
                .thenAccept(answer -> {
                            if (answer) {
                                // Deletion runs as a scheduled plugin task, and the menu is
                                // refreshed and reopened inside it.
                                scheduler.runTask(SillyCore.getInstance(), () -> deleteLootTable(player, item));
                                return;
                            }
                            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">Deletion cancelled", player);
                            // On "no" the menu is reopened unchanged, also through a scheduled
                            // task.
                            scheduler.runTask(SillyCore.getInstance(), () -> showPlayer(player));
                        }
                );
    }

    private void deleteLootTable(Player player, ItemStack item) {
        // The id is read from the clicked item's persistent data, so it names the table shown at
        // the time of the click.
        String lootTableId = ItemStackBuilder.raw(item).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
        // The manager's Boolean result only chooses the sound and message. Both paths refresh and
        // reopen the menu, so the list matches the manager either way.
        if (lootTableManager.deleteLootTable(lootTableId)) {
            SoundLibrary.DELETED.playSound(player);
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Loot table deleted successfully", player);
            refreshInventory();
            showPlayer(player);
            return;
        }
        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">Failed to delete loot table", player);
        refreshInventory();
        showPlayer(player);
    }

    /**
     * Wraps one chat question as a Boolean future. On an accepted answer it plays a sound, stores
     * the text under key and yields true. Any exceptional completion of the ask becomes false,
     * which the dialog treats as an abort. The validator decides which answers are accepted.
     */
    private CompletableFuture<Boolean> waitForChatInput(Player player, Map<String, String> map, String key, int timeout, Predicate<String> validator) {
        return actionResponseBuilderFactory.createChatResponseBuilder().withPlayer(player)
                .withTimeToRespond(timeout)
                .withPredicate(validator)
                .ask()
                .thenApply(text -> {
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    map.put(key, text);
                    return true;
                })
                .exceptionally(e -> false);
    }

    /**
     * Bridges an event listener to a future. The listener stays active until its handler returns
     * true or 30 seconds pass, and the future then completes with true or false.
     */
    private CompletableFuture<Boolean> waitForItemInteract(Player player, Map<String, String> map) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        eventListenerManager.listenUntilSuccess(PlayerInteractEvent.class, sillyCore.getPlugin(), (l, event) -> {
            // Interact events from other players are ignored, and returning false keeps the
            // listener waiting.
            if (event.getPlayer().equals(player)) {
                if (event.getAction().isLeftClick()) {
                    // An empty hand or air does not count. The player is told to hold an item and
                    // the listener keeps waiting.
                    if (event.getItem() == null || event.getItem().getType() == Material.AIR) {
                        player.sendMessage(Component.text("You need to hold an item in your hand", ColorPalette.COLOR_RED));
                        return false;
                    }
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    map.put("material", event.getItem().getType().name());
                    // The click is cancelled so the left-click used to pick the icon does not also
                    // act on the world.
                    event.setCancelled(true);
                    return true;
                }
            }
            return false;
        })
                .orAfter(30L)
                .thenIfExpired(() -> {
                    broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREY.asHexString() + ">You took too long to respond, please try again", player);
                    // On expiry the future completes with false, which makes the final stage skip
                    // creation.
                    future.complete(false);
                })
                .thenIfSucceeded(() -> future.complete(true))
                .runEverySecond(rem -> {
                    // The action bar shows the seconds left each second while the listener waits.
                    player.sendActionBar(StringParser.parse("<" + ColorPalette.COLOR_GREY.asHexString() + ">You have " + rem + " seconds to respond"));
                });
        return future;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inv;
    }

    /**
     * Lays down the configured controls and then writes one item per loot table of the current
     * page. For page 0 and 25 tables, offset is 0 and max is min(25, 18) = 18, so tables 0 to 17
     * fill slots 0 to 17. With 5 tables, max is 5 and only slots 0 to 4 are written.
     */
    void refreshInventory() {
        getConfig().applyTo(inv);
        List<LootTable> lootTables = lootTableManager.getLootTables();
        int max = Math.min(lootTables.size(), page * SLOTS_PER_PAGE + SLOTS_PER_PAGE);
        int offset = page * SLOTS_PER_PAGE;
        for (int idx = offset; idx < max; idx++) {
            LootTable lootTable = lootTables.get(idx);
            // Each item carries two keys. INVENTORY_VALUE holds the loot table id, and
            // INVENTORY_IDENTIFIER holds "loot-table" so click handling reaches the LOOT_TABLE
            // case.
            inv.setItem(idx,
                    ItemStackBuilder.fromMaterial(Material.getMaterial(lootTable.getMaterial()))
                            .setDisplayName(StringParser.parse(lootTable.getName()))
                            .setLore(StringParser.parseWithNewLine(lootTable.getDescription()
                                    + "<br><" + ColorPalette.COLOR_YELLOW.asHexString() + ">Shift-Click <" + ColorPalette.COLOR_RED.asHexString() + ">to delete"))
                            .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, lootTable.getLootTableId())
                            .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, LOOT_TABLE)
                            .build()
            );
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // A cached config is returned unless forceRecreate is true. Recreating discards the old
        // instance and rebuilds it with the same single create button.
        if (config == null || forceRecreate) {
            // The config is keyed on INVENTORY_IDENTIFIER, the same key refreshInventory writes on
            // list items, so both kinds of item resolve through getIdentifier.
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            config.addContent(HeadsLibrary.PLUS_GREEN.getStack().setDisplayName(
                                    Component.text("Create Loot Table", ColorPalette.COLOR_GREEN)),
                    CREATE_LOOT_TABLE, new int[]{22});
        }
        return config;
    }
}
