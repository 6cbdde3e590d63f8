package de.galnono.game;

import de.galnono.api.game.phases.IGamePhase;

import org.jetbrains.annotations.Nullable;

/**
 * Notifies phase actions of start/end events when phases change.
 */
public interface PhaseTransitionNotifier {
    /**
     * Call on every schedule switch to update actions.
     *
     * @param oldSchedule previous schedule (may be null on first)
     * @param nextSchedule newly started schedule
     */
    void notifyActionsOnPhaseChange(@Nullable IGamePhase oldSchedule, @Nullable IGamePhase nextSchedule);
}
