package de.galnono.api.core;

import de.galnono.api.core.config.MapConfiguration;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.game.GameState;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipantManager;

import org.jetbrains.annotations.NotNull;

/**
 * Interface defining the core actions for the game.
 */
public interface ICoreActions {
    /**
     * Retrieves the game instance.
     *
     * @return the current game instance
     */
    @NotNull
    IGame getGame();

    /**
     * Retrieves the global event prevention listener manager.
     *
     * @return the global event prevention listener manager
     */
    @NotNull
    IEventListenerManager getGlobalEventPreventer();

    /**
     * Stops the current game instance.
     */
    void stopGame();

    /**
     * Sets the current state of the game.
     *
     * @param newState the new game state to set
     */
    void setCurrentState(GameState newState);

    /**
     * Retrieves the current state of the game.
     *
     * @return the current game state
     */
    GameState getGameState();

    /**
     * Retrieves the map config.
     *
     * @return the map configuration
     */
    MapConfiguration getConfig();

    /**
     * Retrieves the participant manager for the game.
     *
     * @return the participant manager
     */
    IParticipantManager getParticipantManager();

    /**
     * Creates a chat response builder for interaction within the game.
     *
     * @return an instance of {@link IPlayerChatResponseBuilder}
     */
    IPlayerChatResponseBuilder createChatResponseBuilder();
}
