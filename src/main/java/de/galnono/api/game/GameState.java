package de.galnono.api.game;

/**
 * The state of the game, from waiting in the lobby to running. The game counts as running in any
 * state other than WAITING, PREPARING and PREPARED.
 */
public enum GameState {
    WAITING("Waiting"),
    PREPARING("Preparing"),
    PREPARED("Prepared"),
    STARTED("Started");

    /**
     * This is separate from the constant's name(): STARTED gives "Started" here and "STARTED" from
     * name().
     */
    private final String name;

    GameState(String name) {
        this.name = name;
    }

    /**
     * @return The human-readable label of this state, as shown by the game_status placeholder.
     */
    public String getName() {
        return name;
    }
}
