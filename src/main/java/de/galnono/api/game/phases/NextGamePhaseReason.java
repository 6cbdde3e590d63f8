/*
 * Enum of four constants naming the reasons for moving on to another phase.
 */
package de.galnono.api.game.phases;

public enum NextGamePhaseReason {
    SKIP, TIME_RAN_OUT, PLAYER_COUNT, FIRST_PHASE
}
