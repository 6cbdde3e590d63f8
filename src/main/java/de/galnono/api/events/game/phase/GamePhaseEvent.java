/*
 * Abstract base for events about one game phase: it stores the Phase next to the game and keeps a
 * static handler list separate from GameEvent's.
 */
package de.galnono.api.events.game.phase;

import de.galnono.api.core.config.Phase;
import de.galnono.api.events.game.GameEvent;
import de.galnono.api.game.IGame;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class GamePhaseEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Phase phase;

    /**
     * Passes the game up to GameEvent and keeps the phase here; neither argument is checked for
     * null at runtime, only annotated.
     */
    public GamePhaseEvent(@NotNull IGame game, @NotNull Phase phase) {
        super(game);
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
