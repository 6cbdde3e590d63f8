/*
 * Builds and serves the top-level configuration menu: a 54-slot chest whose buttons open other
 * menus (settings, modules, game phases, loot tables, incomplete settings) or trigger game actions
 * (prepare, start, skip phase, stop, reload). Each time the menu is opened, getConfig(true)
 * rebuilds the layout from live state: enabled modules' incomplete settings, core incomplete
 * settings, the configured phase list and whether the game is running. That rebuild also sets
 * readyToStart, which later gates the start and prepare buttons. Clicks map an item's stored
 * identifier to a handler. Confirmations for skip, stop and reload go through chat prompts that
 * finish asynchronously.
 */
package de.galnono.inventories;

import com.google.inject.Inject;

import de.galnono.CoreReloader;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.events.game.InitiateGameEvent;
import de.galnono.api.game.GameState;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.phases.GamePhaseConfig;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.game.Game;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IGamePreparer;
import de.galnono.managers.IGeneralDataManager;
import de.galnono.modules.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;

/**
 * Identifiers stored on each button by InventoryConfig and read back in handleSlotLeftClick. A
 * button's string must match the corresponding switch case exactly, or clicks on it fall through
 * to the default "no" sound.
 */
public class MainInventory extends BasicNavigableInventory {
    private static final String SETTINGS = "core-settings";
    private static final String MODULES = "core-modules";
    private static final String GAME_PHASES = "core-game-phases";
    private static final String LOOT_TABLES = "core-loot-tables";
    private static final String RELOAD_PLUGIN = "core-reload-plugin";
    private static final String PREPARE_START = "core-prepare-start";
    private static final String START_GAME = "core-start-game";
    private static final String STOP_GAME = "core-stop-game";
    private static final String SKIP_GAME_PHASE = "core-skip-game-phase";
    private static final String INCOMPLETE_SETTINGS = "incomplete-settings";

    /**
     * Shown by isReadyToStart whenever a start or prepare click arrives while the last rebuild
     * found incomplete settings or no phases.
     */
    private static final String START_REQUIREMENT_MESSAGE = "You need to set up missing settings before starting the game";

    private final IGeneralDataManager generalDataManager;
    private final GamePhaseConfig phaseConfig;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final NavigationManager navigationManager;
    private final EventPublisher eventPublisher;
    private final ModuleManager moduleManager;
    private final IGamePreparer gamePreparer;
    private final CoreReloader coreReloader;
    private final BukkitScheduler scheduler;
    private final Broadcaster broadcaster;
    private final ICoreActions coreActions;
    /**
     * Six rows of nine slots, indices 0 to 53, with this object as holder. Created once and reused
     * on every open; execute only refills it.
     */
    private final Inventory inv = Bukkit.createInventory(this, 54, Component.text("SillyCore - Configuration"));
    private final Game game;
    /**
     * Cached layout, replaced on every forced rebuild. handleSlotLeftClick reads it to resolve
     * clicked items, so it must describe the items currently shown.
     */
    private InventoryConfig config;
    /**
     * Set only inside getConfig when the layout is rebuilt, so it reflects the state at the last
     * open, not the state at click time.
     */
    private boolean readyToStart;

    @Inject
    public MainInventory(ActionResponseBuilderFactory actionResponseBuilderFactory,
                         NavigationManager navigationManager,
                         ICoreActions coreActions,
                         IGeneralDataManager generalDataManager,
                         ModuleManager moduleManager,
                         CoreReloader coreReloader,
                         Game game,
                         IGamePreparer gamePreparer,
                         Broadcaster broadcaster,
                         BukkitScheduler scheduler,
                         EventPublisher eventPublisher,
                         GamePhaseConfig phaseConfig,
                         ISillyCore sillyCore
    ) {
        super(navigationManager, sillyCore.getPlugin());
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.generalDataManager = generalDataManager;
        this.navigationManager = navigationManager;
        this.eventPublisher = eventPublisher;
        this.moduleManager = moduleManager;
        this.coreReloader = coreReloader;
        this.gamePreparer = gamePreparer;
        this.coreActions = coreActions;
        this.phaseConfig = phaseConfig;
        this.broadcaster = broadcaster;
        this.scheduler = scheduler;
        this.game = game;
        // Lays out the buttons into the freshly created inventory during construction, so the
        // holder has content before execute first refreshes it.
        getConfig().applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled before any other check so the player can never take or move a button item,
        // even when the click hits an empty slot or an unknown item.
        e.setCancelled(true);
        if (e.getCurrentItem() == null) {
            return;
        }
        // Assumes only players click this menu; any other HumanEntity would fail this cast.
        Player player = (Player) e.getWhoClicked();
        // Identifier comes from data written by InventoryConfig onto the item; items not created
        // through config.addContent give null and play the denial sound.
        String modelId = config.getIdentifier(e.getCurrentItem());
        if (modelId == null) {
            SoundLibrary.NO.playSound(player);
            return;
        }
        switch (modelId) {
            case SETTINGS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(plugin, InventoryPath.SETTINGS.getPath(), player);
            }
            case MODULES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(plugin, InventoryPath.MODULES_OVERVIEW.getPath(), player);
            }
            case GAME_PHASES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(plugin, InventoryPath.PHASES_OVERVIEW.getPath(), player);
            }
            case START_GAME -> handleStartGameClick(player);
            case PREPARE_START -> handlePrepareStartClick(player);
            case STOP_GAME -> handleStopGameClick(player);
            case SKIP_GAME_PHASE -> handleSkipGamePhaseClick(player);
            case LOOT_TABLES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(plugin, InventoryPath.LOOT_TABLES_OVERVIEW.getPath(), player);
            }
            case INCOMPLETE_SETTINGS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(plugin, InventoryPath.INCOMPLETE_SETTINGS.getPath(), player);
            }
            case RELOAD_PLUGIN -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Closes the menu before the chat prompt so the player can type the answer.
                inv.close();
                askForReload(player);
            }
            default -> SoundLibrary.NO.playSound(player);
        }

    }

    private void handleSkipGamePhaseClick(Player player) {
        actionResponseBuilderFactory
                .createChatResponseBuilder()
                .withPlayer(player)
                .withQuestionLine(
                        StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Are you sure you want to skip the current game phase? " +
                                " <" + ColorPalette.COLOR_YELLOW.asHexString() + ">Type [<" + ColorPalette.COLOR_GREEN.asHexString() + ">y<" + ColorPalette.COLOR_YELLOW.asHexString() + ">]" +
                                "<" + ColorPalette.COLOR_GREEN.asHexString() + ">es <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" +
                                "or [<" + ColorPalette.COLOR_RED.asHexString() + ">n<" + ColorPalette.COLOR_YELLOW.asHexString() + ">]" +
                                "<" + ColorPalette.COLOR_RED.asHexString() + ">o <" + ColorPalette.COLOR_YELLOW.asHexString() + "> to confirm"))
                .withTimeToRespond(60)
                .withPattern(Pattern.compile("^y$|^yes$|^n$|^no$"), "y|yes|n|no")
                .ask()
                .thenAccept(text -> {
                    // The pattern restricts answers to y, yes, n or no, so anything not rejected
                    // here is a yes.
                    if (text.equals("n") || text.equals("no")) {
                        return;
                    }
                    var currentPhaseSchedule = game.getCurrentPhaseSchedule();
                    // With no active phase schedule, a confirmed skip does nothing and gives no
                    // feedback.
                    if (currentPhaseSchedule != null) {
                        SoundLibrary.INPUT_ACCEPTED.playSound(player);
                        broadcaster.sendWithPrefix(Component.text("Skipping current game phase...", ColorPalette.COLOR_GREEN), player);
                        currentPhaseSchedule.skip();
                    }
                });
    }

    /**
     * Asks for chat confirmation, with 60 as the response time, and on yes plays the accept sound,
     * announces the stop with the prefix and calls coreActions.stopGame().
     */
    private void handleStopGameClick(Player player) {
        actionResponseBuilderFactory
                .createChatResponseBuilder()
                .withPlayer(player)
                .withQuestionLine(
                        StringParser.parse("<" + ColorPalette.COLOR_RED.asHexString() + ">Are you sure you want to stop the game? " +
                                "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Type [<" + ColorPalette.COLOR_GREEN.asHexString() + ">y<" + ColorPalette.COLOR_YELLOW.asHexString() + ">]" +
                                "<" + ColorPalette.COLOR_GREEN.asHexString() + ">es " +
                                "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">or [" +
                                "<" + ColorPalette.COLOR_RED.asHexString() + ">n<" + ColorPalette.COLOR_YELLOW.asHexString() + ">]" +
                                "<" + ColorPalette.COLOR_RED.asHexString() + ">o <" + ColorPalette.COLOR_YELLOW.asHexString() + "> to confirm"))
                .withTimeToRespond(60)
                .withPattern(Pattern.compile("^y$|^yes$|^n$|^no$"), "y|yes|n|no")
                .ask()
                .thenAccept(text -> {
                    if (text.equals("n") || text.equals("no")) {
                        return;
                    }
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    broadcaster.sendWithPrefix(Component.text("Stopping game...", ColorPalette.COLOR_GREEN), player);
                    coreActions.stopGame();
                });
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Forces a full rebuild before every open so that readyToStart, the incomplete-settings
        // lore and the running or idle button set match the current state, then lets the base
        // class open the inventory.
        getConfig(true).applyTo(getInventory());
        return super.execute(player);
    }

    /**
     * Three outcomes by game state: PREPARING is refused, PREPARED publishes InitiateGameEvent,
     * and anything else prepares first. For example, from an idle state a successful prepareGame()
     * re-enters this method. If the state is then PREPARED, the second pass publishes the event.
     * If preparation reports failure, the player gets the console hint instead.
     */
    private void handleStartGameClick(Player player) {
        if (!isReadyToStart(player)) {
            return;
        }
        var gameState = coreActions.getGameState();
        if (gameState == GameState.PREPARING) {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            broadcaster.sendWithPrefix(Component.text("Game is already preparing", ColorPalette.COLOR_RED), player);
            return;
        }
        if (gameState == GameState.PREPARED) {
            SoundLibrary.INPUT_ACCEPTED.playSound(player);
            inv.close();
            eventPublisher.publish(new InitiateGameEvent(game, player));
            return;
        }
        // Not prepared yet: prepare first, then retry the start
        gamePreparer.prepareGame().thenAccept(success -> {
            if (success) {
                // Re-entry repeats the readiness and state checks rather than publishing directly,
                // so a state other than PREPARED after preparation is still handled by the
                // branches above. It runs on whatever thread completes the preparer's future.
                handleStartGameClick(player);
            } else {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                broadcaster.sendWithPrefix(Component.text("Failed to prepare the game, check console for details", ColorPalette.COLOR_RED), player);
            }
        });
    }

    private void handlePrepareStartClick(Player player) {
        if (!isReadyToStart(player)) {
            return;
        }
        var state = coreActions.getGameState();
        // PREPARING is treated like PREPARED so a second click cannot start a parallel
        // preparation.
        if (state == GameState.PREPARED || state == GameState.PREPARING) {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            broadcaster.sendWithPrefix(Component.text("Game is already prepared", ColorPalette.COLOR_RED), player);
            return;
        }
        inv.close();
        SoundLibrary.INPUT_ACCEPTED.playSound(player);
        broadcaster.sendWithPrefix(Component.text("Preparing game...", ColorPalette.COLOR_GREEN), player);
        // The result is not awaited here; the start button is the path that reacts to preparation
        // success or failure.
        gamePreparer.prepareGame();
    }

    /**
     * Returns the flag from the last layout build and, when it is false, also plays the denial
     * sound and sends the requirement message. Callers only need to return on false.
     */
    private boolean isReadyToStart(Player player) {
        if (readyToStart) {
            return true;
        }
        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
        broadcaster.sendWithPrefix(Component.text(START_REQUIREMENT_MESSAGE, ColorPalette.COLOR_RED), player);
        return false;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // Reuses the cached layout unless it is missing or a rebuild is forced. Every rebuild
        // starts from an empty InventoryConfig, so buttons from the previous state, such as start
        // versus stop, never linger.
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            List<Component> incompleteSettingsLore = buildIncompleteSettingsLore();
            // For example, two module settings missing plus no phases gives three lore lines. A
            // header is inserted in front to make four, and the warning head is added in the
            // bottom-right slot 53.
            if (!incompleteSettingsLore.isEmpty()) {
                readyToStart = false;
                // Edits the list in place because the same list later becomes the Start Game
                // button's lore. This relies on buildIncompleteSettingsLore returning a mutable
                // list.
                incompleteSettingsLore.addFirst(Component.text("Incomplete settings:", ColorPalette.COLOR_RED));
                config.addContent(
                        ItemStackBuilder.clone(HeadsLibrary.YELLOW_EXCLAMATION_MARK.getStack().build())
                                .setDisplayName(Component.text("There are incomplete settings, click to view", ColorPalette.COLOR_RED)),
                        INCOMPLETE_SETTINGS,
                        53);
            } else {
                readyToStart = true;
                // With nothing missing, the start button's lore is just this single hint line.
                incompleteSettingsLore.add(Component.text("Click to start the game", ColorPalette.COLOR_GREEN));
            }
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.REDSTONE)
                            .setDisplayName(Component.text("Settings", ColorPalette.COLOR_RED)),
                    SETTINGS,
                    10
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.ENDER_PEARL)
                            .setDisplayName(Component.text("Modules", ColorPalette.COLOR_RED)),
                    MODULES,
                    16
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CLOCK)
                            .setDisplayName(Component.text("Game Phases", ColorPalette.COLOR_RED)),
                    GAME_PHASES,
                    37
            );
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CHEST)
                            .setDisplayName(Component.text("Loot Tables", ColorPalette.COLOR_RED)),
                    LOOT_TABLES,
                    40
            );
            config.addContent(
                    HeadsLibrary.LOADER_CIRCLE.getStack()
                            .setDisplayName(Component.text("Reload Plugin", ColorPalette.COLOR_RED)),
                    RELOAD_PLUGIN,
                    13
            );
            // The idle and running button sets reuse slots 34 and 43: prepare and start versus
            // skip and stop. Only one set is ever added per rebuild, so the two never collide.
            if (!game.isRunning()) {
                addStartingButtons(incompleteSettingsLore);
            } else {
                config.addContent(
                        ItemStackBuilder.fromMaterial(Material.COMPASS)
                                .setDisplayName(Component.text("Skip Game Phase", ColorPalette.COLOR_RED)),
                        SKIP_GAME_PHASE,
                        34
                );
                config.addContent(
                        ItemStackBuilder.fromMaterial(Material.REDSTONE)
                                .setDisplayName(Component.text("Stop Game", ColorPalette.COLOR_RED)),
                        STOP_GAME,
                        43
                );
            }
        }
        return config;
    }

    /**
     * Adds the start and prepare buttons, which share slots 34 and 43 with the running-game
     * buttons. The given lore list goes onto the start button unchanged, so it shows either the
     * missing settings or the start hint.
     */
    private void addStartingButtons(List<Component> incompleteSettingsLore) {
        config.addContent(
                ItemStackBuilder.fromMaterial(Material.DIAMOND_SWORD)
                        .hideAttributes()
                        .setDisplayName(Component.text("Start Game", ColorPalette.COLOR_RED))
                        .setLore(incompleteSettingsLore),
                START_GAME,
                43
        );
        config.addContent(
                ItemStackBuilder.fromMaterial(Material.COMMAND_BLOCK)
                        .setDisplayName(Component.text("Prepare for start", ColorPalette.COLOR_RED))
                        .setLore(
                                Component.text("Click to prepare the game for start", ColorPalette.COLOR_YELLOW),
                                Component.text("This will load all modules and let them start their setup", ColorPalette.COLOR_YELLOW),
                                Component.text("This does not start the game", ColorPalette.COLOR_YELLOW)
                        ),
                PREPARE_START,
                34
        );
    }

    /**
     * Gathers one red line per missing item from three sources in a fixed order: enabled modules,
     * then core settings, then the phase list. An empty result means the game may start.
     */
    private List<Component> buildIncompleteSettingsLore() {
        List<Component> lore = new ArrayList<>();
        moduleManager.getEnabledModules().forEach(mod -> {
            // Modules without module actions, or that report null instead of an array, contribute
            // nothing; an empty array likewise adds no lines.
            ThirdPartyGameSettingException[] settings = mod.getModuleActions() != null ? mod.getModuleActions().getIncompleteSettings() : null;
            if (settings != null) {
                Arrays.stream(settings).forEach(settingException -> {
                    // Each line names the module's plugin so the player knows where to fix the
                    // setting.
                    lore.add(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + mod.getJavaPlugin().getName() + " <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">- <" + ColorPalette.COLOR_RED.asHexString() + ">" + settingException.getMessage()));
                });
            }
        });
        generalDataManager.getIncompleteSettings().forEach(setting -> {
            lore.add(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">SillyCore <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">- <" + ColorPalette.COLOR_RED.asHexString() + ">" + setting.getMessage()));
        });
        // An empty phase list is treated as an incomplete setting, so the game cannot start
        // without at least one phase.
        if (phaseConfig.getGamePhases().isEmpty()) {
            lore.add(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">SillyCore <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">- <" + ColorPalette.COLOR_RED.asHexString() + ">No phases defined <" + ColorPalette.COLOR_YELLOW.asHexString() + ">(Phases)"));
        }

        return lore;
    }

    /**
     * Public so reload can also be requested outside this menu's click handler. It asks two
     * question lines, the first carrying hover text that explains the consequences, and waits 60
     * for a y/yes/n/no answer.
     */
    public void askForReload(Player player) {
        IPlayerChatResponseBuilder builder = actionResponseBuilderFactory.createChatResponseBuilder();
        CompletableFuture<String> future = builder.withPlayer(player)
                .withQuestionLine(ComponentUtils.withHoverInfo(
                        StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Are you sure you want to reload the plugin?"),
                        StringParser.parse("This will reload all modules and the core and stop any running games.")
                ))
                .withQuestionLine(
                        "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Please enter [<" + ColorPalette.COLOR_GREEN.asHexString() + ">y<" + ColorPalette.COLOR_YELLOW.asHexString() + ">]" +
                                "<" + ColorPalette.COLOR_GREEN.asHexString() + ">es " +
                                "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">or " +
                                "[<" + ColorPalette.COLOR_RED.asHexString() + ">n<" + ColorPalette.COLOR_YELLOW.asHexString() + ">]" +
                                "<" + ColorPalette.COLOR_RED.asHexString() + ">o <" + ColorPalette.COLOR_YELLOW.asHexString() + "> to confirm")
                .withTimeToRespond(60)
                .withPattern(Pattern.compile("^y$|^yes$|^n$|^no$"), "y|yes|n|no")
                .ask();
        // thenAcceptAsync runs the handler on another executor rather than the thread that
        // completed the answer, by default the common ForkJoin pool. The reset and reload calls
        // therefore run off the completing thread.
        future.thenAcceptAsync(text -> {
            switch (text) {
                case "y", "yes" -> {
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    // These progress messages go to the "sillycore.*" target instead of only the
                    // clicking player.
                    broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Relaoding...", "sillycore.*");
                    broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Resetting game...", "sillycore.*");
                    // The game is reset before configurations are reloaded, in that order, as the
                    // hover text promises running games are stopped.
                    coreReloader.resetGame();
                    broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Reloading plugin configurations...", "sillycore.*");
                    coreReloader.reloadConfigurations();
                    broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Plugin reloaded successfully", "sillycore.*");
                }
                case "n", "no" -> {
                    SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                    broadcaster.sendWithPrefix(Component.text("Reload aborted", ColorPalette.COLOR_RED), player);
                }
                // Unreachable in practice because the pattern only admits the four answers above;
                // kept so the switch covers every string.
                default -> {
                }
            }
        });
    }

    @Override
    public String getInventoryPath() {
        // Path under which the navigation manager registers and reaches this menu, the entry point
        // from which the other InventoryPath targets are opened.
        return InventoryPath.MAIN.getPath();
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inv;
    }
}
