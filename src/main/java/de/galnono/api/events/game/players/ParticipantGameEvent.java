/*
 * Abstract base for events about one participant of a game: it pairs the game with an
 * IParticipant, returned by getParticipant, and keeps its own static handler list.
 */
package de.galnono.api.events.game.players;

import de.galnono.api.events.game.GameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class ParticipantGameEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    private final IParticipant participant;

    /**
     * Protected and abstract, so instances come only from subclasses such as the joined and left
     * events.
     */
    protected ParticipantGameEvent(@NotNull IGame game, @NotNull IParticipant participant) {
        super(game);
        this.participant = participant;
    }

    public @NotNull IParticipant getParticipant() {
        return participant;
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
