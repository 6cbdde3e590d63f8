/*
 * Holds the game's current lifecycle state and hands callers the shared game, participant,
 * event-listener and chat-builder objects it was given at construction. Both stopGame and reset
 * stop the game, run post-game cleanup and drop the state back to WAITING. Each then schedules a
 * task that restores the configured world border. Because the class is a Guice singleton that is
 * also listed in the IResettable set, the reset pass and every ICoreActions caller work on this
 * same object and its state.
 */
package de.galnono;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.IResettable;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.game.GameState;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.game.scoreboard.IGameScoreboardManager;
import de.galnono.guice.interfaces.IGamePreparer;
import de.galnono.guice.interfaces.WorldRetriever;

import org.bukkit.World;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;

@Singleton
public class SillyCoreActions implements ICoreActions, IResettable {

    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final IEventListenerManager eventListenerManager;
    private final IParticipantManager participantManager;
    private final IGameScoreboardManager scoreboardManager;
    private final WorldRetriever worldRetriever;
    private final Provider<MapConfiguration> mapConfigurationProvider;
    private final IGamePreparer gamePreparer;
    private final BukkitScheduler scheduler;
    private final ISillyCore sillyCore;
    private final IGame game;

    /**
     * Starts as WAITING and only changes through setCurrentState, stopGame or reset; stopGame and
     * reset always return it to WAITING.
     */
    private GameState gameState = GameState.WAITING;

    @Inject
    public SillyCoreActions(ActionResponseBuilderFactory actionResponseBuilderFactory, IGameScoreboardManager scoreboardManager, IParticipantManager participantManager, IGamePreparer gamePreparer, IGame game, IEventListenerManager eventListenerManager, WorldRetriever worldRetriever, Provider<MapConfiguration> mapConfigurationProvider, BukkitScheduler scheduler, ISillyCore sillyCore) {
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.eventListenerManager = eventListenerManager;
        this.participantManager = participantManager;
        this.scoreboardManager = scoreboardManager;
        this.worldRetriever = worldRetriever;
        this.mapConfigurationProvider = mapConfigurationProvider;
        this.gamePreparer = gamePreparer;
        this.scheduler = scheduler;
        this.sillyCore = sillyCore;
        this.game = game;
    }

    @Override
    public void reset() {
        // The map configuration is read here, before the game stops, and the scheduled task
        // captures it; stopGame instead reads it inside its task.
        var mapConfiguration = mapConfigurationProvider.get();
        game.stop();
        gamePreparer.cleanupAfterGame();
        gameState = GameState.WAITING;
        // runTask runs the lambda on the server's main thread on a later tick, so the border
        // change happens after this method has returned. If the named world cannot be found, the
        // task ends and the border is left as it was.
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            World world = worldRetriever.getWorldByName(mapConfiguration.worldName());
            if (world == null) {
                return;
            }
            // The border size is a diameter, so the radius is doubled and the change is spread
            // over 2 seconds; for example, a borderRadius of 150 gives a 300-block border.
            world.getWorldBorder().setSize(mapConfiguration.borderRadius() * 2d, 2L);
        });
    }

    @Override
    public @NotNull IGame getGame() {
        return game;
    }

    @Override
    public @NotNull IEventListenerManager getGlobalEventPreventer() {
        return eventListenerManager;
    }

    @Override
    public void stopGame() {
        game.stop();
        gamePreparer.cleanupAfterGame();
        gameState = GameState.WAITING;
        // Unlike reset, stopping refreshes the scoreboard settings so the scoreboard reflects the
        // game having ended.
        scoreboardManager.updateScoreboardSettings();
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            var mapConfiguration = mapConfigurationProvider.get();
            World world = worldRetriever.getWorldByName(mapConfiguration.worldName());
            if (world == null) return;
            world.getWorldBorder().setSize(mapConfiguration.borderRadius() * 2, 2L);
        });
    }

    @Override
    public void setCurrentState(GameState gameState) {
        // Any state is accepted as given; no transition order is checked here.
        this.gameState = gameState;
    }

    @Override
    public GameState getGameState() {
        return gameState;
    }

    @Override
    public MapConfiguration getConfig() {
        // The provider is asked on every call, so each call returns whatever configuration the
        // provider currently supplies rather than a copy held by this class.
        return mapConfigurationProvider.get();
    }

    @Override
    public IParticipantManager getParticipantManager() {
        return participantManager;
    }

    @Override
    public IPlayerChatResponseBuilder createChatResponseBuilder() {
        return actionResponseBuilderFactory.createChatResponseBuilder();
    }

}
