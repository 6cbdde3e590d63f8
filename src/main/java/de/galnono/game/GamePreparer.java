/*
 * Prepares enabled modules before a game and resets them afterwards. prepareGame returns a future
 * at once and works on an async scheduler thread. It answers immediately when the game is already
 * PREPARED or PREPARING; otherwise it sets PREPARING, waits on each module's preparation in turn,
 * and on success sets PREPARED, then completes the future and publishes PreparedGameEvent on the
 * main thread. A module failure is broadcast to admins and completes the future with false.
 */
package de.galnono.game;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.events.game.PreparedGameEvent;
import de.galnono.api.events.handling.BoolFuture;
import de.galnono.api.game.GameState;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.Permissions;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IGamePreparer;
import de.galnono.guice.interfaces.IModuleManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.scheduler.BukkitScheduler;

@Singleton
public class GamePreparer implements IGamePreparer {

    private final IParticipantManager participantManager;
    private final ICoreActions coreActions;
    private final IModuleManager moduleManager;
    private final EventPublisher eventPublisher;
    private final BukkitScheduler scheduler;
    private final Broadcaster broadcaster;
    private final ISillyCore core;

    @Inject
    public GamePreparer(
            ISillyCore core,
            ICoreActions coreActions,
            IParticipantManager participantManager,
            IModuleManager moduleManager,
            BukkitScheduler scheduler,
            Broadcaster broadcaster,
            EventPublisher eventPublisher
    ) {
        this.participantManager = participantManager;
        this.coreActions = coreActions;
        this.moduleManager = moduleManager;
        this.broadcaster = broadcaster;
        this.scheduler = scheduler;
        this.eventPublisher = eventPublisher;
        this.core = core;
    }

    @Override
    public CompletableFuture<Boolean> prepareGame() {
        BoolFuture future = new BoolFuture(core.getPlugin());

        // The work runs asynchronously because the blocking get() on each module future would
        // otherwise stall the server thread.
        scheduler.runTaskAsynchronously(core.getPlugin(), () -> {
            GameState currentGameState = core.getCoreActions().getGameState();
            // An already prepared game reports true; a preparation already in progress reports
            // false and does not start another.
            if (currentGameState == GameState.PREPARED) {
                future.complete(true);
                return;
            }
            if (currentGameState == GameState.PREPARING) {
                future.complete(false);
                return;
            }

            coreActions.setCurrentState(GameState.PREPARING);
            // Modules are prepared one after another, each waiting on get(). A failure completes
            // the future with false, but forEach still goes on to the remaining modules.
            moduleManager.getEnabledModules().forEach((module) -> {
                try {
                    CompletableFuture<Void> pluginPrepareFuture = module.getModuleActions().preparePluginForGameStart(participantManager);
                    pluginPrepareFuture.get();
                } catch (Exception e) {
                    // Any exception is caught, including the ExecutionException that get() wraps
                    // around a failure inside the module future.
                    handleModuleStartException(module, e, future);
                }
            });

            // After a failure the method stops here, so the state stays PREPARING and no success
            // message or event is sent.
            if (future.isDone()) {
                return;
            }

            broadcaster.sendWithPrefix(
                    Component.text("All plugins started successfully", ColorPalette.COLOR_GREEN),
                    Permissions.ADMIN.getPath()
            );
            coreActions.setCurrentState(GameState.PREPARED);

            // Completion and PreparedGameEvent are moved to the main server thread, where Bukkit
            // expects synchronous events to be fired.
            scheduler.runTask(core.getPlugin(), () -> {
                future.complete(true);
                eventPublisher.publish(new PreparedGameEvent(coreActions.getGame()));
            });
        });

        return future;
    }

    /**
     * Prints the stack trace, tells holders of the admin permission which plugin failed and with
     * what message, announces the abort, and completes the future with false.
     */
    private void handleModuleStartException(ISillyModule module, Exception exception, BoolFuture future) {
        exception.printStackTrace();
        String name = module.getJavaPlugin().getName();
        broadcaster.sendWithPrefix(
                StringParser.parse("<" + ColorPalette.COLOR_RED.asHexString() + ">Plugin <#aa00aa>" + name + " <" + ColorPalette.COLOR_RED.asHexString() + ">failed to start: ").appendNewline()
                        .append(Component.text("--- " + exception.getMessage() + " ---", ColorPalette.COLOR_YELLOW)),
                Permissions.ADMIN.getPath()
        );
        broadcaster.sendWithPrefix(Component.text("Start aborted", ColorPalette.COLOR_RED), Permissions.ADMIN.getPath());
        future.complete(false);
    }

    @Override
    public void cleanupAfterGame() {
        // Runs asynchronously without returning a future, so callers cannot tell when the reset
        // has finished.
        scheduler.runTaskAsynchronously(core.getPlugin(), () -> {
            // Only modules whose plugin is still enabled are reset.
            List<ISillyModule> modules = moduleManager.getEnabledModules().stream().filter(m -> m.getJavaPlugin().isEnabled()).toList();

            modules.forEach((m) -> m.getModuleActions().reset());

        });
    }
}
