package de.galnono.inventories;

import com.google.inject.Inject;

import de.galnono.CoreReloader;
import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.events.game.InitiateGameEvent;
import de.galnono.api.game.GameState;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.InventoryContent;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.constants.Permissions;
import de.galnono.game.Game;
import de.galnono.game.PhaseTransitioner;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IGamePreparer;
import de.galnono.manager.validator.ConfigurationValidator;
import de.galnono.modules.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * Main configuration menu with six rows. Each button is tied to an identifier string that
 * handleSlotLeftClick switches on. The buttons shown depend on the game state and on any
 * incomplete settings found when the config is built.
 */
public class MainMenuInventory extends BasicNavigableInventory {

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
    private static final String START_REQUIREMENT_MESSAGE = "You need to set up missing settings before starting the game";
    private final Set<ConfigurationValidator> validators;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final NavigationRegistry navigationRegistry;
    private final EventPublisher eventPublisher;
    private final ModuleManager moduleManager;
    private final IGamePreparer gamePreparer;
    private final CoreReloader coreReloader;
    private final Broadcaster broadcaster;
    private final ICoreActions coreActions;
    private final PhaseTransitioner transitioner;
    private final PhaseConfigManager phaseConfigManager;
    private final Inventory inv;
    private final Game game;
    /**
     * Only getConfig writes this flag, so it reflects the settings as they were the last time the
     * config was rebuilt, not their live state. The start and prepare actions rely on it.
     */
    private boolean readyToStart;
    private InventoryConfig config;

    @Inject
    public MainMenuInventory(
            ActionResponseBuilderFactory actionResponseBuilderFactory,
            NavigationRegistry navigationRegistry,
            ICoreActions coreActions,
            Set<ConfigurationValidator> validators,
            ModuleManager moduleManager,
            CoreReloader coreReloader,
            Game game,
            IGamePreparer gamePreparer,
            Broadcaster broadcaster,
            EventPublisher eventPublisher,
            ISillyCore sillyCore,
            PhaseTransitioner transitioner,
            PhaseConfigManager phaseConfigManager) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.transitioner = transitioner;
        this.phaseConfigManager = phaseConfigManager;
        this.inv = Bukkit.createInventory(this, 6 * 9, Component.text("SillyCore - Configuration"));
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.validators = validators;
        this.navigationRegistry = navigationRegistry;
        this.eventPublisher = eventPublisher;
        this.moduleManager = moduleManager;
        this.coreReloader = coreReloader;
        this.gamePreparer = gamePreparer;
        this.coreActions = coreActions;
        this.broadcaster = broadcaster;
        this.game = game;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Forcing a rebuild every time the menu opens re-runs the validators and module checks.
        // This keeps readyToStart and the running/not-running buttons current for the viewer.
        getConfig(true).applyTo(inv, player);
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first, so the clicked item can never be taken out of the menu, even when the
        // click is then ignored.
        e.setCancelled(true);
        if (e.getCurrentItem() == null) return;
        Player player = (Player) e.getWhoClicked();

        // Items without an identifier from this menu's config count as foreign and are rejected
        // with the NO sound.
        String modelId = config.getIdentifier(e.getCurrentItem());
        if (modelId == null) {
            SoundLibrary.NO.playSound(player);
            return;
        }

        switch (modelId) {
            case SETTINGS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationRegistry.navigate(plugin, InventoryPath.SETTINGS.getPath(), player);
            }
            case MODULES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationRegistry.navigate(plugin, InventoryPath.MODULE_LIST.getPath(), player);
            }
            case GAME_PHASES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationRegistry.navigate(plugin, InventoryPath.PHASE_LIST.getPath(), player);
            }
            case START_GAME -> handleStartGameClick(player);
            case PREPARE_START -> handlePrepareStartClick(player);
            case STOP_GAME -> handleStopGameClick(player);
            case SKIP_GAME_PHASE -> handleSkipGamePhaseClick(player);
            case LOOT_TABLES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationRegistry.navigate(plugin, InventoryPath.LOOT_TABLE_LIST.getPath(), player);
            }
            case INCOMPLETE_SETTINGS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationRegistry.navigate(plugin, InventoryPath.SETUP_WIZARD.getPath(), player);
            }
            case RELOAD_PLUGIN -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                inv.close();
                askForReload(player);
            }
            // This identifier is not set anywhere in this class. It is matched as a literal, and
            // presumably the inventory config substitutes it for items the player lacks permission
            // for.
            case InventoryContent.PERMISSION_DENIED -> {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                broadcaster.sendWithPrefix(Component.text("You don't have permission to use this!", ColorPalette.COLOR_RED), player);
            }
            default -> SoundLibrary.NO.playSound(player);
        }
    }

    private void handleSkipGamePhaseClick(Player player) {
        player.closeInventory();
        ItemResponseDefaults
                .requestYesNo(actionResponseBuilderFactory
                        .createItemResponseBuilder()
                        .withPlayer(player)
                        .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Are you sure you want to skip the current phase?")))
                .thenAccept(answer -> {
                    if (answer) {
                        SoundLibrary.INPUT_ACCEPTED.playSound(player);
                        transitioner.skipPhase();
                        // Sent to everyone holding the admin permission node, not only the player
                        // who clicked. The abort message below goes to the clicker alone.
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Current phase skipped", Permissions.ADMIN.getPath());
                    } else {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix(Component.text("Phase skip aborted", ColorPalette.COLOR_RED), player);
                    }
                });
    }

    private void handleStopGameClick(Player player) {
        player.closeInventory();
        ItemResponseDefaults
                .requestYesNo(actionResponseBuilderFactory
                        .createItemResponseBuilder()
                        .withPlayer(player)
                        .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Are you sure you want to stop the game?")))
                .thenAccept(answer -> {
                    if (answer) {
                        SoundLibrary.INPUT_ACCEPTED.playSound(player);
                        coreActions.stopGame();
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Game stopped successfully", Permissions.ADMIN.getPath());
                    } else {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix(Component.text("Game stop aborted", ColorPalette.COLOR_RED), player);
                    }
                });
    }

    private void handleStartGameClick(Player player) {
        // readyToStart comes from the last config build. If settings were fixed since then, the
        // menu has to be reopened before this check passes.
        if (!isReadyToStart(player)) return;
        GameState state = coreActions.getGameState();
        // Any state other than PREPARED goes through preparation first. Once preparation succeeds,
        // this method is called again and then takes the publish path.
        if (state != GameState.PREPARED) {
            handlePrepareAndStart(player);
            return;
        }
        player.closeInventory();
        SoundLibrary.INPUT_ACCEPTED.playSound(player);
        // Starting is done by publishing an event, not by a direct call. The initiator is marked
        // as PLAYER and carries the clicking player.
        eventPublisher.publish(new InitiateGameEvent(game, InitiateGameEvent.Initiator.PLAYER, player));
    }

    private void handlePrepareAndStart(Player player) {
        GameState state = coreActions.getGameState();
        // Refusing while PREPARING stops a second prepareGame call from running on top of one
        // already in progress.
        if (state == GameState.PREPARING) {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            broadcaster.sendWithPrefix(Component.text("Game is already being prepared", ColorPalette.COLOR_RED), player);
            return;
        }
        player.closeInventory();
        // A successful preparation re-enters handleStartGameClick. That call checks readyToStart
        // and the state again, so if the state is still not PREPARED it would try to prepare once
        // more.
        gamePreparer.prepareGame().thenAccept(success -> {
            if (success) {
                handleStartGameClick(player);
            } else {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                broadcaster.sendWithPrefix(Component.text("Failed to prepare the game, check console for details", ColorPalette.COLOR_RED), player);
            }
        });
    }

    private void handlePrepareStartClick(Player player) {
        if (!isReadyToStart(player)) return;
        GameState state = coreActions.getGameState();
        // PREPARING is reported as "already prepared" too, so a double click cannot start a second
        // preparation.
        if (state == GameState.PREPARED || state == GameState.PREPARING) {
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            broadcaster.sendWithPrefix(Component.text("Game is already prepared", ColorPalette.COLOR_RED), player);
            return;
        }
        inv.close();
        SoundLibrary.INPUT_ACCEPTED.playSound(player);
        broadcaster.sendWithPrefix(Component.text("Preparing game...", ColorPalette.COLOR_GREEN), player);
        // The returned future is not awaited here. The player only gets the "Preparing game..."
        // notice and no success or failure message from this path.
        gamePreparer.prepareGame();
    }

    private boolean isReadyToStart(Player player) {
        if (readyToStart) return true;
        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
        broadcaster.sendWithPrefix(Component.text(START_REQUIREMENT_MESSAGE, ColorPalette.COLOR_RED), player);
        return false;
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // Passing force=false reuses the cached config. The first call, or any forced call,
        // rebuilds every button and recomputes readyToStart.
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            List<Component> incompleteSettingsLore = buildIncompleteSettingsLore();
            if (!incompleteSettingsLore.isEmpty()) {
                // Any incomplete setting from a module or from a core validator blocks start and
                // prepare. It also adds a warning head in the bottom-right slot, 53, which leads
                // to the setup wizard.
                readyToStart = false;
                //Add warning
                incompleteSettingsLore.addFirst(Component.text("Incomplete settings:", ColorPalette.COLOR_RED));
                config.addContent(
                        ItemStackBuilder.clone(HeadsLibrary.YELLOW_EXCLAMATION_MARK.getStack().build()).setDisplayName(Component.text("There are incomplete settings, click to view", ColorPalette.COLOR_RED)),
                        INCOMPLETE_SETTINGS, 53);
            } else {
                readyToStart = true;
                // With no problems found, the list holds only this hint. The Start Game lore then
                // reads just "Click to start the game".
                incompleteSettingsLore.add(Component.text("Click to start the game", ColorPalette.COLOR_GREEN));
            }
            // Add settings button
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.REDSTONE)
                            .setDisplayName(Component.text("Settings", ColorPalette.COLOR_RED)),
                    SETTINGS, Permissions.SETTINGS_ADMIN.getTreePaths(), 10);
            // Add modules button
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.ENDER_PEARL)
                            .setDisplayName(Component.text("Modules", ColorPalette.COLOR_RED)),
                    MODULES, 16);
            // Add game phases button
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CLOCK)
                            .setDisplayName(Component.text("Game Phases", ColorPalette.COLOR_RED)),
                    GAME_PHASES, 37);
            // Add loot tables button
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.CHEST)
                            .setDisplayName(Component.text("Loot Tables", ColorPalette.COLOR_RED)),
                    LOOT_TABLES, 40);
            // Add reload button
            config.addContent(
                    HeadsLibrary.LOADER_CIRCLE.getStack().setDisplayName(Component.text("Reload Plugin", ColorPalette.COLOR_RED)),
                    RELOAD_PLUGIN, Permissions.GAME_RELOAD.getPath(), 13);
            // Start and Prepare appear only while no game is running. Stop and Skip appear only
            // while one is. Start and Stop both use slot 43, and Prepare and Skip both use slot
            // 34, so each pair shares a position.
            if (!game.isRunning()) {
                addStartingButtons(incompleteSettingsLore);
            } else {
                config.addContent(
                        ItemStackBuilder.fromMaterial(Material.COMPASS)
                                .setDisplayName(Component.text("Skip Game Phase", ColorPalette.COLOR_RED)),
                        SKIP_GAME_PHASE, Permissions.GAME_SKIP_PHASE.getPath(), config.getByIdentifier("none"), 34);
                config.addContent(
                        ItemStackBuilder.fromMaterial(Material.REDSTONE)
                                .setDisplayName(Component.text("Stop Game", ColorPalette.COLOR_RED)),
                        STOP_GAME, Permissions.GAME_STOP.getPath(), 43);
            }
        }
        return config;
    }

    private void addStartingButtons(List<Component> incompleteSettingsLore) {
        config.addContent(
                ItemStackBuilder.fromMaterial(Material.DIAMOND_SWORD).hideAttributes()
                        .setDisplayName(Component.text("Start Game", ColorPalette.COLOR_RED))
                        .setLore(incompleteSettingsLore),
                START_GAME, Permissions.GAME_START.getPath(), 43);
        config.addContent(
                ItemStackBuilder.fromMaterial(Material.COMMAND_BLOCK)
                        .setDisplayName(Component.text("Prepare for start", ColorPalette.COLOR_RED))
                        .setLore(Component.text("Click to prepare the game for start", ColorPalette.COLOR_YELLOW),
                                Component.text("This will load all modules and let them start their setup", ColorPalette.COLOR_YELLOW),
                                Component.text("This does not start the game", ColorPalette.COLOR_YELLOW)),
                PREPARE_START, 34);
    }

    private List<Component> buildIncompleteSettingsLore() {
        List<Component> lore = new ArrayList<>();
        moduleManager.getEnabledModules().forEach(mod -> {
            // A module whose actions are null, or whose incomplete-settings array is null, adds no
            // lines. Each entry in a non-null array adds one line labeled with the module plugin's
            // name.
            ThirdPartyGameSettingException[] settings = mod.getModuleActions() != null
                    ? mod.getModuleActions().getIncompleteSettings()
                    : null;
            if (settings == null) return;
            Arrays.stream(settings).forEach(settingException -> lore.add(StringParser.parse(
                    "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + mod.getJavaPlugin().getName()
                            + " <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">- <"
                            + ColorPalette.COLOR_RED.asHexString() + ">" + settingException.getMessage()
            )));
        });

        // Core validator problems come after all module lines and are labeled "SillyCore", as is
        // the missing phase the setup wizard lists.
        List<String> coreMessages = new ArrayList<>(getIncompleteSettings().stream().map(ConfigurationValidator.ValidationResult::message).toList());
        if (phaseConfigManager.getGamePhases().isEmpty()) {
            coreMessages.add("At least one Phase is required");
        }
        coreMessages.forEach(message -> lore.add(StringParser.parse(
                "<" + ColorPalette.COLOR_YELLOW.asHexString() + ">SillyCore <" + ColorPalette.COLOR_WHITEISH.asHexString()
                        + ">- <" + ColorPalette.COLOR_RED.asHexString() + ">" + message
        )));
        return lore;
    }

    /**
     * Only FATAL and ERROR results count as incomplete. Lower severities neither block start nor
     * show up in the lore. The order of results follows the iteration order of the validator set.
     */
    private List<ConfigurationValidator.ValidationResult> getIncompleteSettings() {
        List<ConfigurationValidator.ValidationResult> results = new ArrayList<>();
        for (ConfigurationValidator validator : validators) {
            for (ConfigurationValidator.ValidationResult result : validator.validate()) {
                if (result.severity() == ConfigurationValidator.ValidationSeverity.FATAL ||
                    result.severity() == ConfigurationValidator.ValidationSeverity.ERROR) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    public void askForReload(Player player) {
        // Closed before the yes/no prompt, which runs outside this menu. The RELOAD_PLUGIN case
        // also closes inv before calling this method.
        player.closeInventory();
        ItemResponseDefaults
                .requestYesNo(actionResponseBuilderFactory
                        .createItemResponseBuilder()
                        .withPlayer(player)
                        .withQuestionLine(ComponentUtils.withHoverInfo(
                                StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Are you sure you want to reload the plugin?"),
                                StringParser.parse("This will reload all modules and the core and stop any running games.")
                        )))
                .thenAccept(answer -> {
                    if (answer) {
                        SoundLibrary.INPUT_ACCEPTED.playSound(player);
                        // The game is reset before the configurations are reloaded, as the
                        // prompt's hover text warns: any running game is stopped.
                        coreReloader.resetGame();
                        coreReloader.reloadConfigurations();
                        // Sent to every holder of a sillycore permission node, not only to the
                        // player who confirmed.
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Plugin reloaded successfully", "sillycore.*");
                    } else {
                        SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                        broadcaster.sendWithPrefix(Component.text("Reload aborted", ColorPalette.COLOR_RED), player);
                    }
                });
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.MAIN.getPath();
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

}
