/*
 * Tracks one running phase. timeLeft starts at the configured duration, and each tick() lowers it
 * by one, but only when that duration was positive. isOver turns the countdown and the skip flag
 * into an end reason.
 */
package de.galnono.game.phases;

import de.galnono.api.core.config.ConfiguredGamePhase;
import de.galnono.api.game.phases.IScheduledGamePhase;
import de.galnono.api.game.phases.NextGamePhaseReason;

import org.jetbrains.annotations.Nullable;

public class ScheduledGamePhase implements IScheduledGamePhase {

    private final ConfiguredGamePhase phase;
    private int timeLeft;
    private final boolean hasDuration;
    private boolean skipped;

    public ScheduledGamePhase(ConfiguredGamePhase phase) {
        this.phase = phase;
        this.timeLeft = phase.duration();
        // Fixed at construction; setTimeLeft never changes it, so a phase configured with duration
        // 0 or less stays open-ended.
        this.hasDuration = phase.duration() > 0;
    }

    @Override
    public ConfiguredGamePhase getPhase() {
        return phase;
    }

    @Override
    public int getTimeLeft() {
        return timeLeft;
    }

    @Override
    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    @Override
    public boolean hasDuration() {
        return hasDuration;
    }

    @Override
    public void skip() {
        skipped = true;
    }

    /**
     * Running out of time wins over a skip. A phase with duration 3 reports TIME_RAN_OUT after
     * three ticks; an open-ended phase can end only through skip().
     */
    @Override
    public @Nullable NextGamePhaseReason isOver() {
        if (hasDuration && timeLeft <= 0) return NextGamePhaseReason.TIME_RAN_OUT;
        return skipped ? NextGamePhaseReason.SKIP : null;
    }

    public void tick() {
        if (hasDuration) timeLeft--;
    }
}
