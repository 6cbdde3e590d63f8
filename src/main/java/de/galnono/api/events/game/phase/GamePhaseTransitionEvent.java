/*
 * Phase event for a game moving between phases: getPhase gives the new phase, getOldPhase the
 * previous one, and getReason the NextGamePhaseReason passed in.
 */
package de.galnono.api.events.game.phase;

import de.galnono.api.core.config.Phase;
import de.galnono.api.game.IGame;
import de.galnono.api.game.phases.NextGamePhaseReason;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GamePhaseTransitionEvent extends GamePhaseEvent {

    /**
     * The fields are declared below the constructor, but being final each is still assigned
     * exactly once here.
     */
    public GamePhaseTransitionEvent(@NotNull IGame game, @NotNull Phase phase, @Nullable Phase oldPhase, NextGamePhaseReason reason) {
        super(game, phase);
        this.oldPhase = oldPhase;
        this.reason = reason;
    }

    private final Phase oldPhase;
    private final NextGamePhaseReason reason;

    /**
     * Returns null whenever the constructor received null; the annotation allows this, unlike the
     * new phase.
     */
    public @Nullable Phase getOldPhase() {
        return oldPhase;
    }

    public @NotNull NextGamePhaseReason getReason() {
        return reason;
    }

    private static final HandlerList handlers = new HandlerList();

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
