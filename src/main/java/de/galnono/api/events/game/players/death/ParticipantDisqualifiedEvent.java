package de.galnono.api.events.game.players.death;

import de.galnono.api.events.game.players.ParticipantGameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a participant is disqualified. Cancelling it stops the disqualification from being
 * recorded. The subclass ParticipantDisqualifiedByParticipantEvent shares this handler list.
 */
public class ParticipantDisqualifiedEvent extends ParticipantGameEvent implements Cancellable {

    /**
     * Starts false: the disqualification is recorded unless a listener cancels it.
     */
    private boolean cancelled;

    public ParticipantDisqualifiedEvent(@NotNull IGame game, @NotNull IParticipant participant) {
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
     * Also serves ParticipantDisqualifiedByParticipantEvent, which has no list of its own.
     */
    private static final HandlerList handlers = new HandlerList();

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit searches superclasses for this static method, so the subclass's listeners register on
     * this same list.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
