package de.galnono.api.events.game.players;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a participant joins a game. Cancelling it keeps the participant out; once added,
 * ParticipantJoinedGameEvent follows.
 */
public class ParticipantJoinGameEvent extends ParticipantGameEvent implements Cancellable {

    /**
     * Starts false: the join goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    public ParticipantJoinGameEvent(@NotNull IGame game, @NotNull IParticipant participant) {
        super(game, participant);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Separate list, so pre-join listeners do not also receive the other participant events.
     */
    private static final HandlerList handlers = new HandlerList();

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks this static method up when a listener registers for this event, and
     * registration fails without it.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
