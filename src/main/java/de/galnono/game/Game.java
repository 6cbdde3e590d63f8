/*
 * Coordinates starting and stopping a game. start lifts the lobby restrictions, sets the state to
 * STARTED, publishes StartGameEvent, begins the phase transitioner, and then drives
 * transitioner.tick from the game loop. stop halts the loop, resets the transitioner, and
 * reapplies the lobby restrictions from the current lobby configuration. isRunning is derived from
 * the core game state, not from the loop.
 */
package de.galnono.game;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.core.ICoreActions;
import de.galnono.api.events.game.StartGameEvent;
import de.galnono.api.game.GameState;
import de.galnono.api.game.IGame;
import de.galnono.api.game.phases.IGamePhase;
import de.galnono.config.LobbyConfiguration;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IGameLoop;
import de.galnono.handlers.PlayerActionPreventer;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@Singleton
public class Game implements IGame {
    private final ICoreActions sillyCoreActions;
    private final PlayerActionPreventer playerActionPreventer;
    private final EventPublisher eventPublisher;
    private final Logger logger;
    private final PhaseTransitioner transitioner;
    private final IGameLoop gameLoop;
    private final Provider<LobbyConfiguration> lobbyConfigurationProvider;
    /**
     * The lock makes concurrent start calls run one at a time, so two callers cannot both pass the
     * loop check; stop does not take it.
     */
    private final ReentrantLock startLock = new ReentrantLock();

    @Inject
    public Game(
        ICoreActions coreActions,
        PlayerActionPreventer playerActionPreventer,
        PhaseTransitioner transitioner,
        IGameLoop gameLoop,
        EventPublisher eventPublisher,
        Provider<LobbyConfiguration> lobbyConfigurationProvider,
        Logger logger
    ) {
        this.lobbyConfigurationProvider = lobbyConfigurationProvider;
        this.playerActionPreventer = playerActionPreventer;
        this.sillyCoreActions = coreActions;
        this.transitioner = transitioner;
        this.gameLoop = gameLoop;
        this.eventPublisher = eventPublisher;
        this.logger = logger;
    }

    @Override
    public void start() {
        startLock.lock();
        try {
            if (gameLoop.isRunning()) {
                logger.warn("Game is already running!");
                return;
            }
            // Lobby listeners are removed before the state change and the event, so anything
            // reacting to the start is no longer blocked by lobby rules.
            playerActionPreventer.unregisterAllListeners();
            sillyCoreActions.setCurrentState(GameState.STARTED);
            // The boolean returned by publish is not checked, so start continues whatever it
            // returns.
            eventPublisher.publish(new StartGameEvent(this));

            // begin runs before the loop is scheduled, so the first tick finds the transitioner
            // already set up.
            transitioner.begin();
            gameLoop.start(transitioner::tick);
        } finally {
            startLock.unlock();
        }
    }

    @Override
    public @Nullable IGamePhase getCurrentPhaseSchedule() {
        return transitioner.getCurrentPhaseSchedule();
    }

    @Override
    public boolean isRunning() {
        GameState state = sillyCoreActions.getGameState();
        // Any state other than WAITING, PREPARING or PREPARED, such as STARTED, counts as running,
        // so this can differ from gameLoop.isRunning().
        return state != GameState.WAITING && state != GameState.PREPARING && state != GameState.PREPARED;
    }

    @Override
    public void stop() {
        gameLoop.stop();
        // The current phase ends (its actions and rules) and the lobby restrictions that start()
        // lifted apply again.
        transitioner.reset();
        // The provider is queried at stop time, so the restrictions reflect the lobby
        // configuration as it is then.
        playerActionPreventer.applyListeners(lobbyConfigurationProvider.get().disallowedEvents());
    }

    @Override
    public void reset() {
        // reset only delegates to stop and does not change the game state itself.
        stop();
    }
}
