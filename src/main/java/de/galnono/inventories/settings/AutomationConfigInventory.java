/*
 * Presents the lobby configuration's automation settings as a 36-slot menu in which each button
 * either flips a boolean or asks for a number in chat. Every change replaces the AutomationData
 * inside the configuration held by LobbyConfigurationManager. After that, getConfig(true) rebuilds
 * the buttons from the stored data and applies them to inv for the clicking player. Numeric
 * settings leave the menu: promptInt closes the inventory, asks through a chat response builder
 * with a digit pattern, range check and timeout, and reopens the menu on cancel, expiry or an
 * accepted answer. execute rebuilds the layout on every open, and the Back button completes the
 * inherited navigationFuture.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.AutomationData;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.manager.LobbyConfigurationManager;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;

public class AutomationConfigInventory extends BasicNavigableInventory {
    private final LobbyConfigurationManager lobbyConfigurationManager;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final Broadcaster broadcaster;
    /**
     * Used only to reopen the menu through runTask when a chat prompt expires.
     */
    private final BukkitScheduler scheduler;
    /**
     * Supplies the plugin instance to the base class and to the scheduler.
     */
    private final ISillyCore sillyCore;

    private final Inventory inv;
    /**
     * Cached layout, rebuilt after each setting change and on every open through execute.
     */
    private InventoryConfig invConfig;

    /**
     * Identifiers attached to the buttons in getConfig and matched in handleSlotLeftClick; a
     * constant used in one place must also appear in the other.
     */
    private static final String TOGGLE_ENABLED = "toggle-enabled";
    private static final String SLOW_THRESHOLD = "slow-threshold";
    private static final String FAST_THRESHOLD = "fast-threshold";
    private static final String DELAY_SLOW = "delay-slow";
    private static final String DELAY_FAST = "delay-fast";
    private static final String RESET_JOIN = "reset-join";
    private static final String RESET_LEAVE = "reset-leave";
    private static final String MAX_RESETS = "max-resets";
    private static final String BACK = "back";

    @Inject
    public AutomationConfigInventory(NavigationRegistry navigationRegistry,
                                     LobbyConfigurationManager lobbyConfigurationManager,
                                     ActionResponseBuilderFactory actionResponseBuilderFactory,
                                     Broadcaster broadcaster,
                                     BukkitScheduler scheduler,
                                     ISillyCore sillyCore) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.lobbyConfigurationManager = lobbyConfigurationManager;
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.broadcaster = broadcaster;
        this.scheduler = scheduler;
        this.sillyCore = sillyCore;
        // 36 slots give four rows of nine. The inventory starts empty, and its buttons come from
        // getConfig applied in execute.
        this.inv = Bukkit.createInventory(this, 36, Component.text("Automation Settings"));
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the clicked item in place.
        e.setCancelled(true);
        String identifier = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        // Snapshot taken at click time. The prompt callbacks below apply the entered value to this
        // snapshot once the player answers.
        AutomationData data = lobbyConfigurationManager.get().automationData();

        switch (identifier) {
            case TOGGLE_ENABLED -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                updateData(data.withEnabled(!data.enabled()));
                // Rebuilt after updateData so the lore shows the value just stored.
                getConfig(true).applyTo(inv, player);
            }
            // The bounds are passed to promptInt, which rejects anything outside them: 5 to 500
            // for the slow threshold.
            case SLOW_THRESHOLD -> promptInt(player, "Enter slow countdown player threshold", 5, 500, val -> updateData(data.withSlowCountdownPlayerThreshold(val)));
            // The lower bound follows the current slow threshold, so an accepted fast threshold is
            // always above it. With a slow threshold of 8, only 9 to 99 is accepted.
            case FAST_THRESHOLD -> promptInt(player, "Enter fast countdown player threshold", data.slowCountdownPlayerThreshold() + 1, 99, val -> updateData(data.withFastCountdownPlayerThreshold(val)));
            // Both delays accept 1 to 3600 seconds.
            case DELAY_SLOW -> promptInt(player, "Enter delay on reached min (seconds)", 1, 3600, val -> updateData(data.withStartDelayOnReachedMin(val)));
            case DELAY_FAST -> promptInt(player, "Enter delay on reached max (seconds)", 1, 3600, val -> updateData(data.withStartDelayOnReachedMax(val)));
            case RESET_JOIN -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                updateData(data.withResetOnJoin(!data.resetOnJoin()));
                getConfig(true).applyTo(inv, player);
            }
            case RESET_LEAVE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                updateData(data.withResetOnLeave(!data.resetOnLeave()));
                getConfig(true).applyTo(inv, player);
            }
            // Zero is accepted here, unlike the other numeric settings.
            case MAX_RESETS -> promptInt(player, "Enter max timer resets", 0, 999, val -> updateData(data.withMaxTimerResets(val)));
            case BACK -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Completes the inherited navigationFuture with a null result; the inventory is
                // neither closed nor reopened here.
                navigationFuture.complete(null);
            }
        }
    }

    private void updateData(AutomationData data) {
        // Only the automation part is replaced. The rest of the lobby configuration is taken from
        // get() at the moment of the call.
        lobbyConfigurationManager.update(lobbyConfigurationManager.get().withAutomationData(data));
    }

    // Closes the inventory, asks the player for a number in chat and reopens the inventory afterwards
    private void promptInt(Player player, String question, int min, int max, Consumer<Integer> callback) {
        SoundLibrary.INVENTORY_CLICK.playSound(player);
        // Closing lets the player type in chat. The cancel, expiry and success handlers below each
        // call showPlayer to bring the menu back.
        player.closeInventory();
        // The pattern matches only unsigned digit strings, so signs, spaces and decimals never
        // match.
        actionResponseBuilderFactory.createChatResponseBuilder()
                .withPlayer(player)
                .withPattern(Pattern.compile("^\\d+$"), "A number between " + min + " and " + max)
                .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + question))
                .withPredicate(text -> {
                    try {
                        // Digit-only text can still overflow int, for example 99999999999.
                        // parseInt then throws NumberFormatException and the answer is rejected
                        // without a message, while an out-of-range value does send one.
                        int val = Integer.parseInt(text);
                        // Example for the max resets prompt (0 to 999): 1000 fails here and the
                        // player is told the allowed range, while 42 passes.
                        if (val < min || val > max) {
                            broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "Value must be between " + min + " and " + max), player);
                            return false;
                        }
                        return true;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                })
                .withTimeToRespond(30)
                .withOnCancel(() -> showPlayer(player))
                .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                .ask()
                .thenAccept(result -> {
                    // Reached only for an answer the predicate accepted, so parseInt below gets an
                    // in-range number.
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    // The callback stores the new value first; the layout is then rebuilt from it
                    // and the menu reopened for the player.
                    callback.accept(Integer.parseInt(result));
                    getConfig(true).applyTo(inv, player);
                    showPlayer(player);
                });
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Built lazily, or rebuilt when forceRecreate is set.
        if (invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // All buttons read from this one snapshot, so the layout matches a single stored
            // state.
            AutomationData data = lobbyConfigurationManager.get().automationData();

            // The toggle's icon follows its state: a redstone torch when enabled, a lever when
            // disabled. The status text joins "En" or "Dis" with "abled", giving green "Enabled"
            // or red "Disabled".
            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(data.enabled() ? Material.REDSTONE_TORCH : Material.LEVER)
                            .setDisplayName(Component.text("Automation Enabled", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "Controls if the system automatically handles<br>" +
                                            ColorPalette.YELLOW + "countdowns based on player counts.<br><br>" +
                                            ColorPalette.GREEN + "Click to toggle!<br><br>" +
                                            ColorPalette.YELLOW + "Currently: " + (data.enabled() ? ColorPalette.GREEN + "En" : ColorPalette.RED + "Dis") + "abled"
                            )), TOGGLE_ENABLED, 10);

            // Slots 10 to 14 form the second row and 19 to 21 the third. <br> separates the lore
            // lines for parseWithNewLine.
            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.REPEATER)
                            .setDisplayName(Component.text("Slow Threshold", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "Minimum players to start the initial countdown.<br>" +
                                            ColorPalette.YELLOW + "If the player count falls below this value,<br>" +
                                            ColorPalette.YELLOW + "the countdown will be aborted immediately.<br><br>" +
                                            ColorPalette.GREEN + "Click to change!<br><br>" +
                                            ColorPalette.YELLOW + "Current: " + ColorPalette.GREEN + data.slowCountdownPlayerThreshold()
                            )), SLOW_THRESHOLD, 11);

            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.REPEATER)
                            .setDisplayName(Component.text("Fast Threshold", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "Player count required to trigger a faster countdown.<br>" +
                                            ColorPalette.YELLOW + "Once this amount is reached, the delay will be<br>" +
                                            ColorPalette.YELLOW + "shortened to the Fast Delay setting.<br><br>" +
                                            ColorPalette.GREEN + "Click to change!<br><br>" +
                                            ColorPalette.YELLOW + "Current: " + ColorPalette.GREEN + data.fastCountdownPlayerThreshold()
                            )), FAST_THRESHOLD, 12);

            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.CLOCK)
                            .setDisplayName(Component.text("Slow Delay", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "The countdown in seconds when the participant<br>" +
                                            ColorPalette.YELLOW + "count is between Slow and Fast thresholds.<br><br>" +
                                            ColorPalette.GREEN + "Click to change!<br><br>" +
                                            ColorPalette.YELLOW + "Current: " + ColorPalette.GREEN + data.startDelayOnReachedMin() + "s"
                            )), DELAY_SLOW, 13);

            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.CLOCK)
                            .setDisplayName(Component.text("Fast Delay", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "The countdown in seconds when the participant<br>" +
                                            ColorPalette.YELLOW + "count reaches the Fast Threshold.<br><br>" +
                                            ColorPalette.GREEN + "Click to change!<br><br>" +
                                            ColorPalette.YELLOW + "Current: " + ColorPalette.GREEN + data.startDelayOnReachedMax() + "s"
                            )), DELAY_FAST, 14);

            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.LEAD)
                            .setDisplayName(Component.text("Reset on Join", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "Restart the countdown whenever a player joins.<br>" +
                                            ColorPalette.YELLOW + "Keeps the lobby open for incoming players.<br><br>" +
                                            ColorPalette.GREEN + "Click to toggle!<br><br>" +
                                            ColorPalette.YELLOW + "Currently: " + (data.resetOnJoin() ? ColorPalette.GREEN + "En" : ColorPalette.RED + "Dis") + "abled"
                            )), RESET_JOIN, 19);

            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.LEAD)
                            .setDisplayName(Component.text("Reset on Leave", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "Restart the countdown if a player leaves.<br>" +
                                            ColorPalette.YELLOW + "Prevents starting with fewer players than expected.<br><br>" +
                                            ColorPalette.GREEN + "Click to toggle!<br><br>" +
                                            ColorPalette.YELLOW + "Currently: " + (data.resetOnLeave() ? ColorPalette.GREEN + "En" : ColorPalette.RED + "Dis") + "abled"
                            )), RESET_LEAVE, 20);

            invConfig.addContent(ItemStackBuilder
                            .fromMaterial(Material.ANVIL)
                            .setDisplayName(Component.text("Max Timer Resets", ColorPalette.COLOR_ORANGE))
                            .setLore(StringParser.parseWithNewLine(
                                    ColorPalette.YELLOW + "Limits how many times the lobby can keep<br>" +
                                            ColorPalette.YELLOW + "resetting before it just starts anyway.<br><br>" +
                                            ColorPalette.GREEN + "Click to change!<br><br>" +
                                            ColorPalette.YELLOW + "Current: " + ColorPalette.GREEN + data.maxTimerResets()
                            )), MAX_RESETS, 21);

            // Back sits at slot 16, toward the right end of the second row.
            invConfig.addContent(HeadsLibrary.YELLOW_CROSS.getStack()
                    .setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW)), BACK, 16);
        }

        return invConfig;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.AUTOMATION.getPath();
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Rebuilt on every open, so the values shown match the stored configuration even if it
        // changed while the menu was closed.
        getConfig(true).applyTo(inv, player);
        return super.execute(player);
    }
}
