/*
 * Shows a 27-slot chest menu that lists the known loot tables and lets a player open, delete or
 * create one. Clicks go to handleSlotLeftClick: a plain click on a table navigates to its content
 * view, a shift-click closes the menu and asks for a yes/no chat confirmation, and the create
 * button starts a chat-driven wizard. The wizard chains futures that collect an id, a name, a
 * description and a held item's material into one shared map, and only calls the loot table
 * manager once every step succeeded. After any change the menu is rebuilt by refreshInventory and
 * shown to the player again.
 */
package de.galnono.inventories.loottables;

import com.google.inject.Inject;

import de.galnono.SillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.LootTable;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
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
import net.kyori.adventure.text.format.TextColor;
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

public class LootTablesOverviewInventory extends InventoryFactoryable {
    private final IEventListenerManager eventListenerManager;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final ILootTableManager lootTableManager;
    private final BukkitScheduler scheduler;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;

    /**
     * Created once in the constructor and reused, so every refresh overwrites the same inventory
     * in place.
     */
    private final Inventory inv;
    /**
     * Page index used by refreshInventory to pick which slice of the loot table list is drawn; it
     * starts at 0.
     */
    private int page = 0;

    /**
     * Built lazily by getConfig and then cached until a forced rebuild.
     */
    private InventoryConfig config;

    /**
     * Two full rows of the 27-slot inventory, slots 0 to 17, leaving the bottom row for controls.
     */
    private static final int SLOTS_PER_PAGE = 18;
    private final static String LOOT_TABLE = "loot-table";
    private final static String CREATE_LOOT_TABLE = "create-loot-table";
    private final static String BACK = "back";

    @Inject
    public LootTablesOverviewInventory(InventoryFactory factory, NavigationManager navigationManager, IEventListenerManager eventListenerManager, ISillyCore sillyCore, ILootTableManager lootTableManager, Broadcaster broadcaster, BukkitScheduler scheduler, ActionResponseBuilderFactory actionResponseBuilderFactory) {
        super(factory, navigationManager, sillyCore.getPlugin());
        this.lootTableManager = lootTableManager;
        // Passing this as holder ties the 9 × 3 = 27 slot inventory to this menu object, which
        // getInventory returns as well.
        this.inv = Bukkit.createInventory(this, 9 * 3, Component.text("Loot Tables"));
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.eventListenerManager = eventListenerManager;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
        this.scheduler = scheduler;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Rebuilt before opening so tables created or deleted elsewhere show up without reopening
        // the plugin.
        refreshInventory();
        return super.execute(player);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.LOOT_TABLES_OVERVIEW.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so no click can move the menu's items into the player's inventory,
        // whatever branch follows.
        e.setCancelled(true);
        String modelId = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (modelId) {
            case LOOT_TABLE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                if (e.isShiftClick()) {
                    // The menu is closed before the chat question so the player can type the
                    // answer.
                    inv.close();
                    deleteConfirm(player, e.getCurrentItem());
                    return;
                }
                // The table id was stored on the icon by refreshInventory under INVENTORY_VALUE
                // and is handed on as the navigation argument.
                String lootTableId = ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                navigationManager.navigate(plugin, InventoryPath.LOOT_TABLES_CONTENT_OVERVIEW.getPath(), player, lootTableId);
            }
            case CREATE_LOOT_TABLE -> {
                inv.close();
                createLootTable(e);
            }
        }
    }

    private void createLootTable(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();

        // Shared by every wizard step: the keys id, name, description and material are filled in
        // order and read only in the final thenAccept.
        Map<String, String> map = new HashMap<>();

        // Runs as a scheduler task, so the prompts and the first listener start in a later tick
        // rather than inside the click handler.
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            ChatUtils.clearChatForPlayer(player);

            broadcaster.sendWithPrefix(ComponentUtils.withHoverInfo(
                            Component.text("Please enter the loot table id (max 30 characters)", TextColor.color(ColorPalette.COLOR_GREEN)),
                            Component.text("This id must be unique and is later used to identify the loot tables for the plugins", TextColor.color(ColorPalette.COLOR_YELLOW))
                    )
            , player);

            // The 30 here is the time to respond passed to waitForChatInput; the 30 character
            // limit on length is enforced separately inside the validator.
            waitForChatInput(player, map, "id", 30, text -> {
                if (text.length() > 30) {
                    broadcaster.sendWithPrefix(Component.text("Loot table id is too long! (max 30 characters)", ColorPalette.COLOR_RED), player);
                    return false;
                }
                // Accepts only lowercase letters, digits, underscore, hyphen, dot and slash, so
                // "chests/tier_1" passes while "Tier1" fails on the capital letter.
                if (!Pattern.compile("^[a-z0-9_\\-./]+$").matcher(text).matches()) {
                    broadcaster.sendWithPrefix(Component.text("Loot table id can only contain lowercase letters, numbers, underscores, hyphens, dots and slashes. (^[a-z0-9_\\\\-./]+$)", ColorPalette.COLOR_RED), player);
                    return false;
                }
                // A non-null lookup means the id is taken, so duplicates are rejected before
                // anything is stored.
                if (lootTableManager.getLootTable(text) != null) {
                    broadcaster.sendWithPrefix(Component.text("Loot table id already exists! Please choose a different one", ColorPalette.COLOR_RED), player);
                    return false;
                }
                return true;
            }).thenCompose(success -> {
                // Each stage forwards false unchanged once an earlier step failed or timed out, so
                // the later prompts are skipped and the final stage creates nothing.
                if (!success) return CompletableFuture.completedFuture(false);
                ChatUtils.clearChatForPlayer(player);
                broadcaster.sendWithPrefix(ComponentUtils.withHoverInfo(
                                Component.text("Please enter the name for the loot table (max 30 characters)").color(ColorPalette.COLOR_GREEN),
                                Component.text("This can hold a color with the name e.g.: <" + ColorPalette.COLOR_GREEN.asHexString() + ">Some <" + ColorPalette.COLOR_RED.asHexString() + ">Name", ColorPalette.COLOR_YELLOW).appendNewline().append(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Rendered: <" + ColorPalette.COLOR_GREEN.asHexString() + ">Some <" + ColorPalette.COLOR_RED.asHexString() + ">Name"))
                        )
                        , player);

                return waitForChatInput(player, map, "name", 30, text -> {
                    // Markup is parsed and rendered to plain text before counting, so colour tags
                    // are free: input whose visible text is "Some Name" counts as 9 characters
                    // however long its tags are.
                    String plainText = PlainTextComponentSerializer.plainText().serialize(StringParser.parse(text));
                    if (plainText.length() > 30) {
                        player.sendMessage(Component.text("Loot table name is too long! (max 30 characters)", ColorPalette.COLOR_RED));
                        return false;
                    }
                    return true;
                });

            }).thenCompose(success -> {
                if (!success) return CompletableFuture.completedFuture(false);
                ChatUtils.clearChatForPlayer(player);

                broadcaster.sendWithPrefix(Component.text("Please enter the loot table description or 'none' if you don't want one", ColorPalette.COLOR_GREEN).hoverEvent(
                        Component.text("This can hold a color with the name e.g.: <" + ColorPalette.COLOR_GREEN.asHexString() + ">Some <" + ColorPalette.COLOR_RED.asHexString() + ">description", ColorPalette.COLOR_YELLOW).appendNewline().append(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Rendered: <" + ColorPalette.COLOR_GREEN.asHexString() + ">Some <" + ColorPalette.COLOR_RED.asHexString() + ">description"))
                ), player);
                // Any description is accepted, with a 60 time unit response limit instead of 30.
                return waitForChatInput(player, map, "description", 60, text -> true);
            }).thenCompose(success -> {
                if (!success) return CompletableFuture.completedFuture(false);
                ChatUtils.clearChatForPlayer(player);

                broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Please left-click the item you want to use as loot table icon", player);
                // The last step waits for a left-click with a held item rather than chat text and
                // stores its material name under "material".
                return waitForItemInteract(player, map);
            }).thenAccept(success -> {
                if (!success) return;
                String description = map.get("description");
                // "none" in any case, such as "NONE", becomes an empty description.
                if (description.equalsIgnoreCase("none")) description = "";
                lootTableManager.createLootTable(map.get("id"), map.get("name"), description, map.get("material"));
                ChatUtils.clearChatForPlayer(player);
                broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Loot table created successfully", player);
                // The menu is rebuilt and reopened so the new table appears at once.
                refreshInventory();
                showPlayer(player);
            });
        });
    }

    private void deleteConfirm(Player player, ItemStack item) {
        IPlayerChatResponseBuilder builder = actionResponseBuilderFactory.createChatResponseBuilder();
        // The pattern admits only yes, y, no or n, and the switch below handles exactly those four
        // answers.
        CompletableFuture<String> future = builder.withPlayer(player)
                .withTimeToRespond(30)
                .withPattern(Pattern.compile("(^yes$|^y$|^no$|^n$)"), "yes|y|no|n")
                .withQuestionLine(Component.text("Are you sure you want to delete this loot table? This action cannot be undone!", TextColor.color(ColorPalette.COLOR_RED)))
                .withQuestionLine("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Type <" + ColorPalette.COLOR_GREEN.asHexString() + ">yes<" + ColorPalette.COLOR_YELLOW.asHexString() + ">/<" + ColorPalette.COLOR_GREEN.asHexString() + ">y <" + ColorPalette.COLOR_YELLOW.asHexString() + ">to confirm or <" + ColorPalette.COLOR_GREEN.asHexString() + ">no<" + ColorPalette.COLOR_YELLOW.asHexString() + ">/<" + ColorPalette.COLOR_GREEN.asHexString() + ">n <" + ColorPalette.COLOR_YELLOW.asHexString() + ">to cancel")
                .ask();
        future.thenAccept(text -> {
            switch (text) {
                case "yes", "y" -> scheduler.runTask(SillyCore.getInstance(), () -> deleteLootTable(player, item));
                case "no", "n" -> {
                    SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                    broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">Deletion cancelled", player);
                    // showPlayer is rescheduled onto the main thread here, as is deleteLootTable
                    // in the yes branch.
                    scheduler.runTask(SillyCore.getInstance(), () -> showPlayer(player));
                }
            }
        });
    }

    private void deleteLootTable(Player player, ItemStack item) {
        // Reads the same INVENTORY_VALUE id that refreshInventory wrote onto the clicked icon.
        String lootTableId = ItemStackBuilder.raw(item).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
        // Both outcomes refresh and reopen the menu, so the player always lands back on an
        // up-to-date overview.
        if (lootTableManager.deleteLootTable(lootTableId)) {
            SoundLibrary.DELETED.playSound(player);
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Loot table deleted successfully", player);
            refreshInventory();
            showPlayer(player);
        } else {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + ">Failed to delete loot table", player);
            refreshInventory();
            showPlayer(player);
        }
    }

    /**
     * Resolves to true after storing the accepted text under key; any exceptional completion of
     * the chat question, for example a timeout, becomes false so the wizard chain can stop without
     * throwing.
     */
    private CompletableFuture<Boolean> waitForChatInput(Player player, Map<String, String> map, String key, int timeout, Predicate<String> validator) {
        IPlayerChatResponseBuilder builder = actionResponseBuilderFactory.createChatResponseBuilder();
        return builder.withPlayer(player)
                .withTimeToRespond(timeout)
                .withPredicate(validator)
                .ask()
                .thenApply(text -> {
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    map.put(key, text);
                    return true;
                }).exceptionally(e -> false);
    }

    /**
     * Completes the returned future by hand from the listener's callbacks: true when a qualifying
     * click was handled, false when the time runs out.
     */
    private CompletableFuture<Boolean> waitForItemInteract(Player player, Map<String, String> map) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        eventListenerManager.listenUntilSuccess(PlayerInteractEvent.class, sillyCore.getPlugin(), (l, event) -> {
            // Returning false for other players' events and for non-left-clicks keeps the listener
            // waiting instead of ending the step.
            if (!event.getPlayer().equals(player)) return false;
            if (!event.getAction().isLeftClick()) return false;

            // An empty hand is rejected with a message and the listener keeps waiting for another
            // click.
            if (event.getItem() == null || event.getItem().getType() == Material.AIR) {
                player.sendMessage(Component.text("You need to hold an item in your hand", TextColor.color(ColorPalette.COLOR_RED)));
                return false;
            }

            SoundLibrary.INPUT_ACCEPTED.playSound(player);

            map.put("material", event.getItem().getType().name());
            // Cancelled so the click that picks the icon does not also act on the world.
            event.setCancelled(true);
            return true;
        }).orAfter(30L).thenIfExpired(() -> {
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREY.asHexString() + ">You took too long to respond, please try again", player);
            future.complete(false);
        }).thenIfSucceeded(() -> future.complete(true)).runEverySecond(rem -> player.sendActionBar(StringParser.parse("<" + ColorPalette.COLOR_GREY.asHexString() + ">You have " + rem + " seconds to respond")));
        return future;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    void refreshInventory() {
        // Applying the config first resets the fixed content, such as the create button, before
        // the table icons are drawn.
        getConfig().applyTo(inv);
        List<LootTable> lootTables = lootTableManager.getLootTables();
        // The upper bound is clamped to the list size: on page 0 with 25 tables, max = min(25, 18)
        // = 18 and offset = 0, so slots 0 to 17 receive the first 18 tables; with 5 tables only
        // slots 0 to 4 are filled.
        int max = Math.min(lootTables.size(), page * SLOTS_PER_PAGE + SLOTS_PER_PAGE);
        int offset = page * SLOTS_PER_PAGE;
        for (int i = offset; i < max; i++) {
            LootTable lootTable = lootTables.get(i);
            // Each icon carries the table id as INVENTORY_VALUE and the "loot-table" identifier,
            // which handleSlotLeftClick and deleteLootTable read back.
            inv.setItem(i, ItemStackBuilder.fromMaterial(Material.getMaterial(lootTable.getMaterial()))
                    .setDisplayName(StringParser.parse(lootTable.getName()))
                    .setLore(StringParser.parseWithNewLine(lootTable.getDescription() + "<br><" + ColorPalette.COLOR_YELLOW.asHexString() + ">Shift-Click <" + ColorPalette.COLOR_RED.asHexString() + ">to delete"))
                    .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, lootTable.getLootTableId())
                    .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, LOOT_TABLE)
                    .build());
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Returns the cached config unless none exists yet or forceRecreate is set; slot 22 is the
        // middle of the bottom row, which holds the create button.
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            config.addContent(HeadsLibrary.PLUS_GREEN.getStack().setDisplayName(Component.text("Create Loot Table", TextColor.color(ColorPalette.COLOR_GREEN))), CREATE_LOOT_TABLE, new int[]{22});
        }
        return config;
    }
}
