/*
 * Event for a participant removed from a game, read back through getParticipant.
 */
package de.galnono.api.events.game.players;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ParticipantLeftGameEvent extends ParticipantGameEvent {

    /**
     * Unlike the joined event, these parameters carry no null annotations; the values go straight
     * to ParticipantGameEvent, whose constructor marks them non-null.
     */
    public ParticipantLeftGameEvent(IGame game, IParticipant removedParticipant) {
        super(game, removedParticipant);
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
