/*
 * Collects settings through chained calls, then asks one player to pick an item by left-clicking
 * with it in the hotbar, answering through a CompletableFuture. requestUserInput saves the
 * player's whole inventory as JSON, fills hotbar slots 0 to 7 with the given items and slot 8 with
 * an abort head, and waits on a PlayerInteractEvent listener that ends on the first accepted click
 * or after the time limit. Accepting a click completes the future, abort cancels it, and timing
 * out completes it with an exception. Each of these three endings restores the saved inventory and
 * reopens the return inventory if one was set. withPlayer and withHotbarSlots have to be called
 * before requestUserInput, which reads both fields.
 */
package de.galnono.handlers;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.IPlayerItemResponseBuilder;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.TimedListenerFuture;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.ItemStackParser;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.util.ChatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.json.JSONObject;

public class PlayerItemResponseHandler implements IPlayerItemResponseBuilder {

    private final IEventListenerManager listenerManager;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    /**
     * An item is accepted only if every predicate here returns true; with none, any non-air item
     * passes.
     */
    private final List<Predicate<ItemStackBuilder>> itemValidations = new ArrayList<>();
    private final List<Runnable> actionsOnExpire = new ArrayList<>();
    private final List<Runnable> actionsOnCancel = new ArrayList<>();
    private final List<Component> questionLines = new ArrayList<>();
    private List<ItemStack> hotbarSlots;
    private Player player;
    //default time to respond is 30 seconds
    private int timeToRespond = 30;
    private IInventory returnInventory;
    /**
     * The default countdown reads the player field each time it runs, so it messages whichever
     * player is set at that tick; added actions run after it.
     */
    private final List<TimedListenerFuture.SecondRunnable> actionsEverySecond = new ArrayList<>(
            List.of(
                    rem -> player.sendActionBar(Component.text("You have " + rem + " seconds to respond").color(ColorPalette.COLOR_GREEN))
            )
    );
    private static final String ABORT = "abort";

    @Inject
    public PlayerItemResponseHandler(IEventListenerManager listenerManager, Broadcaster broadcaster, ISillyCore sillyCore) {
        this.listenerManager = listenerManager;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
    }

    @Override
    public IPlayerItemResponseBuilder withPlayer(Player player) {
        this.player = player;
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withHotbarSlots(List<ItemStack> hotbarSlots) {
        // Eight is the limit because the ninth hotbar slot, index 8, is kept for the abort button.
        if (hotbarSlots.size() > 8) {
            throw new IllegalArgumentException("Hotbar slots cannot exceed 8 items.");
        }
        this.hotbarSlots = hotbarSlots;
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withTimeToRespond(int timeToRespond) {
        this.timeToRespond = timeToRespond;
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withActionOnExpire(Runnable actionOnExpire) {
        actionsOnExpire.add(actionOnExpire);
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withPredicate(Predicate<ItemStackBuilder> itemValidation) {
        itemValidations.add(itemValidation);
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withCancelAction(Runnable actionOnCancel) {
        actionsOnCancel.add(actionOnCancel);
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withReturnToInventory(IInventory inventory) {
        returnInventory = inventory;
        return this;
    }

    @Override
    public IPlayerItemResponseBuilder withQuestionLine(String questionLine) {
        return withQuestionLine(StringParser.parse(questionLine));
    }

    @Override
    public IPlayerItemResponseBuilder withQuestionLine(Component questionLine) {
        questionLines.add(questionLine);
        return this;
    }

    @Override
    public CompletableFuture<ItemStackBuilder> requestUserInput() {
        CompletableFuture<ItemStackBuilder> future = new CompletableFuture<>();
        JSONObject playersInventory = ItemStackParser.parsePlayerInventory(player);
        //Prepare Chat
        if (!questionLines.isEmpty()) {
            ChatUtils.clearChatForPlayer(player);
            questionLines.forEach(line -> broadcaster.sendWithPrefix(line, player));
        }
        //Prepare Inventory
        InventoryConfig inventoryConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
        //Add up to 8 extra items to the hotbar
        for (int i = 0; i < hotbarSlots.size(); i++) {
            // Each item is tagged with its slot index as text, so the item in slot 3 gets the
            // identifier "3" and none can clash with "abort".
            inventoryConfig.addContent(ItemStackBuilder.clone(hotbarSlots.get(i)), i + "", i);
        }
        //Add abort button
        inventoryConfig.addContent(HeadsLibrary.RED_CROSS.getStack().setDisplayName(Component.text("Abort", ColorPalette.COLOR_RED)), ABORT, 8);
        // Applies the config to hotbar slots 0 through 8, since the range end of 9 is exclusive.
        inventoryConfig.applyTo(player.getInventory(), IntStream.range(0, 9).toArray(), null);
        //Listen for the user to click an item
        listenerManager.listenUntilSuccess(PlayerInteractEvent.class, sillyCore.getPlugin(), (l, event) -> {
                    // Returning false keeps the listener waiting, while returning true ends it, so
                    // clicks by other players or right clicks are simply ignored.
                    if (!event.getPlayer().getUniqueId().equals(player.getUniqueId())) return false;
                    if (!event.getAction().isLeftClick()) return false;
                    ItemStack item = event.getItem();
                    // Looks up the tag written by the inventory config, which tells the abort head
                    // apart from the offered items.
                    String identifier = inventoryConfig.getIdentifier(item);
                    if (ABORT.equals(identifier)) {
                        actionsOnCancel.forEach(Runnable::run);
                        showReturnInventory();
                        restoreInventory(playersInventory);
                        // Callers see a CancellationException when they join or get the future,
                        // and cancel actions have already run by then.
                        future.cancel(false);
                        return true;
                    } else {
                        // Cancelling stops the held item from doing its usual thing in the world,
                        // such as placing or breaking a block, while the player is choosing.
                        event.setCancelled(true);
                    }
                    // Clicking with an empty hand is not an answer, so the listener keeps waiting.
                    if (item == null || item.getType() == Material.AIR) return false;
                    ItemStackBuilder itemStack = ItemStackBuilder.clone(item);
                    for (Predicate<ItemStackBuilder> validation : itemValidations) {
                        // A failing predicate leaves the prompt open instead of rejecting it, and
                        // the player can try another item until time runs out.
                        if (!validation.test(itemStack)) return false;
                    }
                    // The inventory is restored before the future completes, so callbacks that run
                    // on completion already see the player's original items.
                    restoreInventory(playersInventory);
                    future.complete(itemStack);
                    showReturnInventory();
                    return true;
                }
        ).orAfter(timeToRespond).runEverySecond(a -> actionsEverySecond.forEach(r -> r.run(a))
        ).thenIfExpired(() -> {
            actionsOnExpire.forEach(Runnable::run);
            showReturnInventory();
            restoreInventory(playersInventory);
            // Expiry completes the future exceptionally, unlike abort, so callers can tell a
            // timeout apart from a cancel.
            future.completeExceptionally(new RuntimeException("Player did not respond in time"));
        });
        return future;
    }

    private void showReturnInventory() {
        if (returnInventory != null) {
            // Runs on all three endings, so the player is taken back to the given menu whether
            // they chose, aborted or timed out.
            returnInventory.showPlayer(player);
        }
    }

    private void restoreInventory(JSONObject playersInventory) {
        //Restore inventory
        ItemStackParser.applyPlayerInventory(player, playersInventory);
    }
}
