package de.galnono.api.game;

import de.galnono.api.IResettable;
import de.galnono.api.game.phases.IGamePhase;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a game session.
 */
public interface IGame extends IResettable {
    /**
     * Returns the game's current game phase schedule.
     *
     * @return the game's current game phase schedule
     */
    @Nullable IGamePhase getCurrentPhaseSchedule();

    /**
     * Returns whether the game is running.
     *
     * @return true if the game is running, false otherwise
     */
    boolean isRunning();

    /**
     * Stops the game.
     */
    void stop();

    /**
     * Starts the game.
     */
    void start();
}
