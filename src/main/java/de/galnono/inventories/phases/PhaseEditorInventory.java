/*
 * Provides a chest-menu editor for a single game phase that an admin player is changing, built on
 * a navigable inventory base. `execute` takes the admin's phase state manager, builds a four-row
 * inventory and fills it through `getConfig`, which reads the current phase values to draw the
 * buttons. Clicks either navigate to other editors or close the menu and gather a new value by
 * chat prompt or item click. Each accepted value is written through the state manager, and the
 * menu is then rebuilt and reopened. Finish and delete write to the phase config manager, persist
 * it, clear the admin's phase state and complete the navigation future. `execute` must run before
 * `getConfig`, because the build reads `stateManager`.
 */
package de.galnono.inventories.phases;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Provider;

import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.config.EventRule;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.api.core.config.Phase;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.commands.AdminPlayer;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.constants.ValidationPredicates;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.util.ChatUtils;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Every edit goes into the admin player's `StateManager<Phase>`, which keeps the phase as stored
 * (old state) apart from the edited copy (new state). The stored config changes only when the
 * player saves or deletes.
 */
public class PhaseEditorInventory extends BasicNavigableInventory {

    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final IEventListenerManager eventListenerManager;
    private final Provider<MapConfiguration> mapConfigurationProvider;
    private final AdminPlayerProvider adminProvider;
    private final PhaseConfigManager phaseConfigManager;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;

    /**
     * Assigned in `execute` from the admin player; it is null until then, so building the layout
     * before `execute` would fail.
     */
    private StateManager<Phase> stateManager;
    /**
     * Cached layout that maps items to identifiers; rebuilt whenever `getConfig(true)` is called
     * so the button labels follow the current state.
     */
    private InventoryConfig config;
    /**
     * Backing Bukkit inventory returned by `getInventory`; created in `execute` and replaced in
     * `changeTitle` so the title can change.
     */
    private Inventory inv;

    // ─── Layout ──────────────────────────────────────────────────────────────────
    private static final String SELECT_PHASE_ICON   = "select-phase-icon";
    /**
     * Button identifiers: `getConfig` attaches each one to its item, and the click handlers
     * compare `config.getIdentifier(...)` against them to choose an action.
     */
    private static final String PHASE_NAME          = "phase-name";
    private static final String PHASE_DURATION      = "phase-duration";
    private static final String PHASE_MIN_PLAYERS   = "phase-min-players";
    private static final String PHASE_RULES         = "phase-rules";
    private static final String MODULE_ACTIONS      = "module-actions";
    private static final String BORDER_TARGET_SIZE  = "border-target-size";
    private static final String FINISH_PHASE        = "finish-phase";
    private static final String DELETE              = "delete-phase";
    private static final String BACK                = "back";

    @Inject
    public PhaseEditorInventory(NavigationRegistry navigationRegistry,
                                ActionResponseBuilderFactory actionResponseBuilderFactory,
                                IEventListenerManager eventListenerManager,
                                Provider<MapConfiguration> mapConfigurationProvider,
                                AdminPlayerProvider adminProvider,
                                ISillyCore sillyCore,
                                PhaseConfigManager phaseConfigManager,
                                Broadcaster broadcaster) {
        // The base class gets the plugin instance from `sillyCore` rather than through a separate
        // injected parameter.
        super(navigationRegistry, sillyCore.getPlugin());
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.mapConfigurationProvider = mapConfigurationProvider;
        this.eventListenerManager = eventListenerManager;
        this.adminProvider = adminProvider;
        this.phaseConfigManager = phaseConfigManager;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // The state manager comes from the admin player, so edits survive this menu being closed
        // and reopened for prompts.
        AdminPlayer adminPlayer = adminProvider.getAdminPlayer(player);
        this.stateManager = adminPlayer.getPhaseStateManager();

        // 9 * 4 gives 36 slots (four rows), matching the highest slot used in `getConfig`, which
        // is 35. The title shows the name from the current edited state.
        this.inv = Bukkit.createInventory(this, 9 * 4,
                Component.text("Edit Phase - \"" + adminPlayer.getPhaseStateManager().current(Phase::name) + "\"")
        );
        // Forces a fresh build so the buttons show this admin's current phase values rather than a
        // layout cached from an earlier session.
        getConfig(true).applyTo(inv);
        return super.execute(player);
    }

    // ─── Click Handling ───────────────────────────────────────────────────────────

    @Override
    public void handleSlotRightClick(InventoryClickEvent e) {
        // Cancelling keeps the player from taking the button item out of the menu.
        e.setCancelled(true);
        String modelId = config.getIdentifier(e.getCurrentItem());
        // Right-click is handled only on the rules button, where it starts editing rules by rule
        // book. A left-click on the same button opens the rules viewer instead. The constant is
        // compared first, so a null identifier from an empty slot simply matches nothing.
        if (PHASE_RULES.equals(modelId)) {
            playSound((Player) e.getWhoClicked(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
            // The menu has to close so the player can left-click in the air with the book;
            // `awaitItemInteract` reopens it afterwards.
            inv.close();
            selectPhaseRules((Player) e.getWhoClicked());
        }
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        String modelId = config.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();

        // A null identifier means the clicked item carries no button id (for example an empty
        // slot), so nothing happens.
        if (modelId == null) return;

        // Play click sound before inventory closes (if needed)
        if (modelId.equals(FINISH_PHASE)) {
            // The finish button gets a distinct sound, and every other button gets the normal
            // click sound. The sound plays before any close or navigation.
            SoundLibrary.CREATED.playSound(player);
        } else {
            SoundLibrary.INVENTORY_CLICK.playSound(player);
        }

        // Close inventory for actions that need to clear the screen,
        // but not for the ones that navigate to another inventory
        if (!modelId.equals(PHASE_RULES) && !modelId.equals(MODULE_ACTIONS) && !modelId.equals("none")) {
            // Buttons that start a chat or item prompt need the screen cleared. Rules and module
            // actions navigate to another inventory instead. Finish, delete and back also reach
            // this close, and their later handlers then close or complete navigation themselves.
            inv.close();
        }

        switch (modelId) {
            case SELECT_PHASE_ICON -> selectIcon(player);
            case PHASE_NAME -> changeTitle(player);
            case PHASE_DURATION -> selectDuration(player);
            case PHASE_MIN_PLAYERS -> selectMinPlayers(player);
            case BORDER_TARGET_SIZE -> borderSize(player);
            case DELETE -> deleteConfirm(player);
            case FINISH_PHASE -> savePhase(player);
            case BACK -> {
                // Leaves without saving: completing the inherited navigation future with null
                // hands control back to whichever screen opened this editor, and the edited state
                // is not written to the config.
                navigationFuture.complete(null);
            }

            case PHASE_RULES -> {
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_RULES_VIEWER.getPath(), player);
            }

            case MODULE_ACTIONS -> {
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_ACTION_PLUGIN_SELECTOR.getPath(), player);
            }

        }
    }

    // ─── Player Input Helpers ────────────────────────────────────────────────────

    /**
     * Generic chat input prompt.
     *
     * @param player      the player to prompt
     * @param question    the question component shown in chat
     * @param pattern     optional regex to restrict valid input format
     * @param patternDesc human-readable hint shown by the pattern filter
     * @param validator   custom validation that may print its own error messages
     *                    (returns true → accept input, false → reject)
     * @param onSuccess   callback invoked with the validated input text
     */
    private void promptInput(Player player,
                             Component question,
                             Pattern pattern,
                             String patternDesc,
                             Predicate<String> validator,
                             Consumer<String> onSuccess) {
        // The prompt waits 30 seconds. On cancel the menu is reopened as it was, with no rebuild.
        // The reopen goes through the Bukkit scheduler so it runs on the server main thread.
        IPlayerChatResponseBuilder builder = actionResponseBuilderFactory.createChatResponseBuilder()
                .withPlayer(player)
                .withTimeToRespond(30)
                .withQuestionLine(question)
                .withOnCancel(() -> Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> showPlayer(player)));

        // Pattern and validator are optional. When both are given, as in the numeric prompts, each
        // must accept the input before `onSuccess` runs.
        if (pattern != null) {
            builder.withPattern(pattern, patternDesc);
        }
        if (validator != null) {
            builder.withPredicate(validator);
        }

        builder.ask().thenAccept(text -> {
            // `onSuccess` runs before the reopen task is queued, so changes it makes, such as
            // `changeTitle` swapping `inv`, are already in place when the task reads the field.
            onSuccess.accept(text);
            // Re-open inventory after input is submitted
            Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> {
                // The layout is rebuilt so the button labels show the value just stored, then the
                // current `inv` is shown again.
                getConfig(true).applyTo(inv);
                showPlayer(player);
            });
        });
    }

    /**
     * Waits for the player to left-click with an item.
     *
     * @param player       the player to wait for
     * @param instruction  instruction message shown in chat
     * @param seconds      timeout in seconds before aborting
     * @param itemProcessor called with the clicked item; return true to accept, false to keep waiting
     */
    private void awaitItemInteract(Player player,
                                   String instruction,
                                   int seconds,
                                   Function<ItemStack, Boolean> itemProcessor) {
        // Chat is cleared first so the instruction stands out. The action bar shows the initial
        // countdown before the first per-second update replaces it.
        ChatUtils.clearChatForPlayer(player);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + instruction, player);
        player.sendActionBar(StringParser.parse(ColorPalette.RED + "You have " + seconds + " seconds"));

        eventListenerManager
                .listenUntilSuccess(PlayerInteractEvent.class, sillyCore.getPlugin(), (l, event) -> {
                    // Only left-clicks by the waiting player count. Returning false keeps the
                    // listener alive, so other players' clicks and right-clicks are ignored rather
                    // than ending the wait.
                    if (!event.getPlayer().getUniqueId().equals(player.getUniqueId())) return false;
                    if (!event.getAction().isLeftClick()) return false;
                    // Cancelling stops the click from acting in the world, for example breaking a
                    // block. The processor's answer decides whether listening stops: true ends the
                    // wait as a success, false keeps waiting until the timeout.
                    event.setCancelled(true);
                    return itemProcessor.apply(event.getItem());
                })
                .orAfter(seconds)
                .runEverySecond(rem -> {
                    player.sendActionBar(StringParser.parse(ColorPalette.RED + "You have " + rem + " seconds to respond"));
                })
                .thenIfExpired(() -> {
                    // On timeout the value is left unchanged and the menu reopens without a
                    // rebuild.
                    playSound(player, Sound.BLOCK_NOTE_BLOCK_BIT, 0.7f, 0.5f);
                    broadcaster.sendWithPrefix(ColorPalette.RED + "You took too long, please try again", player);
                    Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> showPlayer(player));
                })
                .thenIfSucceeded(() -> {
                    // On success the layout is rebuilt on the main thread so the new icon or rule
                    // count appears when the menu reopens.
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> {
                        getConfig(true).applyTo(inv);
                        showPlayer(player);
                    });
                });
    }

    /** Plays the error sound and sends the message to the player */
    private void showError(Player player, String message) {
        // Used by the item processors for rejected input. Because the processors then return
        // false, the player can try again within the same countdown.
        SoundLibrary.NO.playSound(player);
        broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.YELLOW + message), player);
    }

    // ─── Individual Property Actions ─────────────────────────────────────────────

    // Phase Icon ──────────────────────────────────────────────────────────────────

    private void selectIcon(Player player) {
        // Air or an empty hand is rejected. Otherwise the enum constant name of the held material
        // is stored, which `getConfig` later turns back into a `Material` with `Material.valueOf`.
        awaitItemInteract(player, "Left click in the air with the desired item", 30, item -> {
            if (item == null || item.getType() == Material.AIR) {
                showError(player, "Please click with an item in your hand");
                return false;
            }
            stateManager.with(t -> t.withMaterial(item.getType().name()));
            broadcaster.sendWithPrefix(ColorPalette.GREEN + "Icon set to " + ColorPalette.YELLOW + item.getType().name(), player);
            return true;
        });
    }

    private void changeTitle(Player player) {
        promptInput(
                player,
                StringParser.parse(ColorPalette.YELLOW + "Enter the name for the phase"),
                null,
                null,
                text -> {
                    // A phase may keep its own stored name, but it may not take a name that any
                    // other phase in the config manager already uses. If the player re-enters the
                    // stored name, it is accepted even though the manager contains it.
                    if (!text.equals(stateManager.getOldState().name()) && phaseConfigManager.containsName(text)) {
                        playSound(player, Sound.ENTITY_VILLAGER_NO, 0.6f, 1.3f);
                        broadcaster.sendWithPrefix(ColorPalette.YELLOW + "This name is already taken", player);
                        return false;
                    }
                    return true;
                },
                text -> {
                    broadcaster.sendWithPrefix(ColorPalette.GREEN + "Name set to " + ColorPalette.YELLOW + text, player);
                    // The name is written to the edited state only; the stored phase keeps its old
                    // name until the player saves.
                    stateManager.with(t -> t.withName(text));
                    // Rebuild inventory so the title reflects the new name
                    this.inv = Bukkit.createInventory(this, 9 * 4,
                            Component.text("Edit Phase - \"" + text + "\""));
                }
        );
    }

    // Phase duration ──────────────────────────────────────────────────────────────

    private void selectDuration(Player player) {
        promptInput(
                player,
                StringParser.parse(ColorPalette.YELLOW + "Enter the duration for ending the phase in seconds"),
                Pattern.compile("^\\d+$"),
                "Any number",
                ValidationPredicates.IS_INTEGER,
                text -> {
                    // The pattern allows digits only, so the value is a non-negative whole number
                    // of seconds.
                    int seconds = Integer.parseInt(text);
                    stateManager.with(t -> t.withDuration(seconds));
                    // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, which is shown as
                    // "02m - 05s".
                    broadcaster.sendWithPrefix(ColorPalette.GREEN + "Duration set to " + ColorPalette.YELLOW + String.format("%02dm - %02ds", seconds / 60, seconds % 60), player);
                }
        );
    }

    // Player threshold ─────────────────────────────────────────────────────────────

    private void selectMinPlayers(Player player) {
        promptInput(
                player,
                ComponentUtils.withHoverInfo(
                        StringParser.parse(ColorPalette.YELLOW + "Enter the player threshold for ending the phase"),
                        StringParser.parse(ColorPalette.YELLOW + "If the amount of non-disqualified players fall below this value the phase ends or is skipped")
                ),
                Pattern.compile("^\\d+$"),
                "Any number",
                ValidationPredicates.IS_INTEGER,
                text -> {
                    int num = Integer.parseInt(text);
                    // 0 is accepted here. Together with a zero duration it triggers the save
                    // confirmation in `savePhase`.
                    stateManager.with(t -> t.withMinPlayers(num));
                    broadcaster.sendWithPrefix(ColorPalette.GREEN + "Minimum players set to " + ColorPalette.YELLOW + num, player);
                }
        );
    }

    // Border Settings ──────────────────────────────────────────────────────────────

    private void borderSize(Player player) {
        promptInput(
                player,
                ComponentUtils.withHoverInfo(
                        StringParser.parse(ColorPalette.YELLOW + "Please enter the target border radius in blocks"),
                        StringParser.parse(ColorPalette.YELLOW + "The border shrinks uniformly to this size<br>If " + ColorPalette.CYAN + "0" + ColorPalette.YELLOW + ", it will not shrink")
                ),
                Pattern.compile("^\\d+$"),
                "Any number",
                ValidationPredicates.IS_INTEGER,
                text -> {
                    int size = Integer.parseInt(text);
                    // 0 means the border does not shrink, as the hover text tells the player.
                    // `getConfig` shows it as "N/A".
                    stateManager.with(t -> t.withTargetBorderSize(size));
                    ChatUtils.clearChatForPlayer(player);
                    broadcaster.sendWithPrefix(ColorPalette.GREEN + "Border target size set to " + ColorPalette.YELLOW + size + " blocks (radius)", player);
                }
        );
    }

    // Event Rules ──────────────────────────────────────────────────────────────────

    private void selectPhaseRules(Player player) {
        // Only 10 seconds are given here, against 30 for the icon. Anything other than a written
        // book is rejected, and the player may retry within the countdown.
        awaitItemInteract(player, "Left click a rule book in the air", 10, item -> {
            if (item == null || item.getType() != Material.WRITTEN_BOOK) {
                showError(player, "This is not a valid rule book");
                return false;
            }

            // The rules travel as a JSON string in the book's persistent data under the transfer
            // key. A written book without that entry is rejected.
            String json = ItemStackBuilder.raw(item)
                    .getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING);
            if (json == null) {
                showError(player, "This book is not a valid rule book");
                return false;
            }

            try {
                // Jackson fills a `List<EventRule>` from the JSON, and the type argument of
                // `TypeReference` is inferred from the assignment. An empty list counts as
                // invalid, so a phase cannot be given zero rules this way.
                List<EventRule> eventRules = new ObjectMapper()
                        .readValue(json, new TypeReference<>() {});
                if (eventRules == null || eventRules.isEmpty()) {
                    showError(player, "This book is not a valid rule book");
                    return false;
                }

                // The whole rule list is replaced, not merged with the rules already set.
                stateManager.with(t -> t.withEventRules(eventRules));
                broadcaster.sendWithPrefix(ColorPalette.GREEN + "Selected " + ColorPalette.YELLOW + eventRules.size() + ColorPalette.GREEN + " rules", player);
                return true;
            } catch (JsonProcessingException ex) {
                // Malformed JSON does not produce a chat message. The exception leaves the item
                // processor unchecked, wrapped as a `RuntimeException`.
                throw new RuntimeException("Failed to parse event rules", ex);
            }
        });
    }

    // ─── Save / Delete ────────────────────────────────────────────────────────────

    private void savePhase(Player player) {
        // Saving replaces the stored phase (old state) with the edited one (new state), persists
        // the config and clears the admin's phase state. Completing the navigation future then
        // returns to the previous screen.
        Runnable save = () -> {
            phaseConfigManager.replacePhase(stateManager.getOldState(), stateManager.getNewState());
            phaseConfigManager.save();
            adminProvider.getAdminPlayer(player).setGamePhaseState(null);
            navigationFuture.complete(null);
        };

        // Ask for confirmation if neither a player threshold nor a duration is set
        if (stateManager.<Integer>current(Phase::minPlayers) == 0
                && stateManager.<Long>current(Phase::duration) == 0) {
            player.closeInventory();
            ItemResponseDefaults.requestYesNo(
                    actionResponseBuilderFactory.createItemResponseBuilder()
                            .withPlayer(player)
                            .withQuestionLine(ComponentUtils.withHoverInfo(
                                    StringParser.parse(ColorPalette.RED + "Are you sure you want to save this phase?"),
                                    StringParser.parse(ColorPalette.RED + "With both values (" + ColorPalette.YELLOW + "player-threshold " + ColorPalette.RED + "and " + ColorPalette.YELLOW + "phase-duration" + ColorPalette.RED + ") 0 it can only end manually or if only one player remains")
                            ))
            ).thenAccept(answer -> {
                if (answer) {
                    SoundLibrary.CREATED.playSound(player);
                    broadcaster.sendWithPrefix(ColorPalette.GREEN + "Phase saved", player);
                    // A confirmed save is scheduled onto the main thread. On "no" nothing is saved
                    // and the menu is not reopened. The edited state is kept, so reopening the
                    // editor resumes the edits.
                    Bukkit.getScheduler().runTask(sillyCore.getPlugin(), save);
                } else {
                    SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                    broadcaster.sendWithPrefix(ColorPalette.RED + "Phase not saved", player);
                }
            });
        } else {
            save.run();
        }
    }

    /**
     * Deletion removes the phase as it is stored (the old state), so unsaved edits are discarded
     * along with it. On "no" only a message is sent and the menu stays closed.
     */
    private void deleteConfirm(Player player) {
        player.closeInventory();
        ItemResponseDefaults.requestYesNo(
                actionResponseBuilderFactory.createItemResponseBuilder()
                        .withPlayer(player)
                        .withQuestionLine(StringParser.parse(ColorPalette.RED + "Are you sure you want to delete this phase?"))
        ).thenAccept(answer -> {
            if (answer) {
                SoundLibrary.DELETED.playSound(player);
                phaseConfigManager.removePhase(stateManager.getOldState());
                phaseConfigManager.save();
                adminProvider.getAdminPlayer(player).setGamePhaseState(null);
                broadcaster.sendWithPrefix(ColorPalette.RED + "Phase deleted", player);
                navigationFuture.complete(null);
            } else {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                broadcaster.sendWithPrefix(ColorPalette.RED + "Deletion cancelled", player);
            }
        });
    }

    // ─── Inventory Layout ─────────────────────────────────────────────────────────

    @Override
    public @NotNull Inventory getInventory() {
        // Returns the inventory created in `execute` or `changeTitle`; it is null if neither has
        // run yet.
        return inv;
    }

    /**
     * Row 2 (slots 9–17):
     *   [10] Phase Icon | [11] Phase Name | [12] Phase Duration | [13] Min Players | [14] Event Rules | [15] Module Actions
     * Row 3 (slots 18–26):
     *   [19] Border Target Size | [26] Finish Phase
     * Row 4 (slots 27–35):
     *   [31] Back | [35] Delete
     */
    @Override
    public InventoryConfig getConfig(boolean forceRecreation) {
        // The cached layout is reused unless none exists yet or a rebuild is requested. Callers in
        // this class always request a rebuild so the labels follow the state.
        if (config == null || forceRecreation) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            String material = stateManager.current(Phase::material);
            // An empty material string, meaning no icon chosen yet, shows a barrier. Otherwise the
            // stored enum constant name from `selectIcon` is turned back into a `Material`.
            Material newMaterial = material.isEmpty() ? Material.BARRIER : Material.valueOf(material);

            // The full phase list is read once here and used only to work out the border size at
            // the start of this phase.
            List<Phase> phases = phaseConfigManager.getGamePhases();

            // ── Slot 10: Phase Icon ───────────────────────────────────────────────
            config.addContent(
                    ItemStackBuilder.fromMaterial(newMaterial)
                            .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Select Phase Icon"))
                            .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to select the representing item")),
                    SELECT_PHASE_ICON, 10
            );

            // ── Slot 11: Phase Name ───────────────────────────────────────────────
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.NAME_TAG)
                            .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Phase Name"))
                            .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to edit")),
                    PHASE_NAME, 11
            );

            // ── Slot 12: Phase Duration ──────────────────────────────────────────
            Long phaseDuration = stateManager.current(Phase::duration);
            // The same minutes-and-seconds format as in `selectDuration`, for example 90 seconds
            // gives "01m - 30s".
            String formattedTime = String.format("%02dm - %02ds", phaseDuration / 60, phaseDuration % 60);
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CLOCK)
                            .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Phase Duration (" + ColorPalette.YELLOW + formattedTime + ColorPalette.ORANGE + ")"))
                            .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to edit")),
                    PHASE_DURATION, 12
            );

            // ── Slot 13: Player Threshold ────────────────────────────────────────
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.PLAYER_HEAD)
                            .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Minimum Players (" + ColorPalette.YELLOW + stateManager.current(Phase::minPlayers) + ColorPalette.ORANGE + ")"))
                            .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to edit")),
                    PHASE_MIN_PLAYERS, 13
            );

            // ── Slot 14: Event Rules ─────────────────────────────────────────────
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.BOOK)
                            .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Phase Rules"))
                            .setLore(
                                    StringParser.parse(ColorPalette.YELLOW + "Right-Click: edit rules"),
                                    StringParser.parse(ColorPalette.YELLOW + "Left-Click: view rules")
                            ),
                    PHASE_RULES, 14
            );

            // ── Slot 15: Module Actions ──────────────────────────────────────────

            config.addContent(
                    HeadsLibrary.BOOK_SHELF.getStack()
                            .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Module Actions"))
                            .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to edit")),
                    MODULE_ACTIONS, 15
            );

            // ── Slot 19: Border Target Size ──────────────────────────────────────
            int currentBorderSize = getOldWorldBorderSize(phases);
            // The target radius is an `Integer`, and comparing it with the `int`
            // `currentBorderSize` unboxes it, so the comparison is by value.
            Integer targetRadius = stateManager.current(Phase::targetBorderSize);
            String borderLabel = targetRadius == 0 ? "N/A" : "" + targetRadius;

            // Speed is "N/A" when there is no duration, no target, or nothing to shrink. Otherwise
            // it is the radius difference per second, halved. Example: from 500 to 100 over 200
            // seconds gives (400 / 200) / 2 = 1.00. A target larger than the start gives a
            // negative speed.
            String speedLabel = phaseDuration <= 0 || targetRadius == 0 || currentBorderSize == targetRadius
                    ? "N/A"
                    : String.format("%.2f", ((double) (currentBorderSize - targetRadius) / phaseDuration) / 2);
            ItemStackBuilder borderStack = ItemStackBuilder.fromMaterial(Material.PRISMARINE_WALL)
                    .setDisplayName(StringParser.parse(ColorPalette.ORANGE + "Border Target Size (" + ColorPalette.YELLOW + "From " + currentBorderSize + " To " + borderLabel + ColorPalette.ORANGE + ")"));

            // The border would shrink, but without a duration no speed can be calculated
            if (phaseDuration <= 0 && targetRadius != 0 && currentBorderSize != targetRadius) {
                borderStack.setLore(
                        StringParser.parse(ColorPalette.YELLOW + "Click to edit"),
                        StringParser.parse(ColorPalette.YELLOW + "Shrink speed: " + ColorPalette.CYAN + "N/A" + ColorPalette.YELLOW + " blocks/s"),
                        StringParser.parse(ColorPalette.RED + "⚠ Set Phase Duration to calculate speed!")
                );
            } else {
                borderStack.setLore(
                        StringParser.parse(ColorPalette.YELLOW + "Click to edit"),
                        StringParser.parse(ColorPalette.YELLOW + "Shrink speed: " + ColorPalette.CYAN + speedLabel + ColorPalette.YELLOW + " blocks/s")
                );
            }
            // Slot 19 sits in the third row. Finish (26), back (31) and delete (35) follow, and
            // all fit within the 36 slots created in `execute`.
            config.addContent(borderStack, BORDER_TARGET_SIZE, 19);

            // ── Slot 26: Finish button ───────────────────────────────────────────
            config.addContent(
                    HeadsLibrary.GREEN_CHECK_MARK.getStack()
                            .setDisplayName(StringParser.parse(ColorPalette.GREEN + "Finish Phase")),
                    FINISH_PHASE, 26
            );

            // ── Slot 35: Delete ──────────────────────────────────────────────────
            config.addContent(
                    HeadsLibrary.RED_CROSS.getStack()
                            .setDisplayName(StringParser.parse(ColorPalette.RED + "Delete")),
                    DELETE, 35
            );

            // ── Slot 31: Back ────────────────────────────────────────────────────
            config.addContent(
                    HeadsLibrary.YELLOW_CROSS.getStack()
                            .setDisplayName(StringParser.parse(ColorPalette.YELLOW + "Back")),
                    BACK, 31
            );
        }
        return config;
    }

    /**
     * Walks all phases up to (but not including) the current phase,
     * collecting any non-zero targetBorderSize entries to determine
     * where the border will be when this phase starts.
     * Falls back to the map's base radius if no prior phase has set a target.
     */
    private int getOldWorldBorderSize(List<Phase> phases) {
        // The stored phase (old state) is looked up in the config list. A phase that is not in the
        // list gives -1, the loop does not run, and the map's base radius is returned.
        int indexOfPhase = phases.indexOf(stateManager.getOldState());
        int size = mapConfigurationProvider.get().borderRadius();
        // The last non-zero target wins. Example: base 500 and earlier targets of 300, 0 and 200
        // give 200, the radius left by the most recent shrink before this phase.
        for (int i = 0; i < indexOfPhase; i++) {
            int target = phases.get(i).targetBorderSize();
            if (target != 0) size = target;
        }
        return size;
    }

    @Override
    public String getInventoryPath() {
        // The path under which the navigation registry knows this editor.
        return InventoryPath.PHASE_EDITOR.getPath();
    }
}
