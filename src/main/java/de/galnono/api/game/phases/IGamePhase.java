package de.galnono.api.game.phases;

import de.galnono.api.core.config.Phase;
import de.galnono.api.managers.PhaseAction;

import java.util.List;

/**
 * A running phase of a game, built from its configured phase data.
 */
public interface IGamePhase {

    /**
     * Returns the name of the phase
     *
     * @return Phase name
     */
    String name();

    /**
     * Returns the remaining time of the phase
     *
     * @return Remaining time
     */
    long remainingTime();

    /**
     * Method that is run every second
     */
    void tick();

    /**
     * Returns the minimum number of players required to start the phase
     *
     * @return Minimum number of players
     */
    int minimumPlayers();

    /**
     * Returns a list of all actions that are performed in the phase
     *
     * @return List of actions
     */
    List<PhaseAction> actions();

    /**
     * Returns the phase dto
     *
     * @return phase dto
     */
    Phase getPhaseDto();
}
