package de.galnono.game;

import de.galnono.api.IResettable;
import de.galnono.api.game.phases.IGamePhase;

import org.jetbrains.annotations.Nullable;

/**
 * Component responsible for driving phase lifecycle from a ticking loop.
 */
public interface PhaseTransitioner extends IResettable {
    void begin();
    void tick();
    void skipPhase();
    @Nullable IGamePhase getCurrentPhaseSchedule();
}
