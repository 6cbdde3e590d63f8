/*
 * A running phase whose remaining time can be read, set or skipped; isOver returns why it ended,
 * or null while it continues.
 */
package de.galnono.api.game.phases;

import de.galnono.api.core.config.ConfiguredGamePhase;

import org.jetbrains.annotations.Nullable;

public interface IScheduledGamePhase {

    int getTimeLeft();

    void setTimeLeft(int timeLeft);

    void skip();

    boolean hasDuration();

    @Nullable NextGamePhaseReason isOver();

    ConfiguredGamePhase getPhase();
}
