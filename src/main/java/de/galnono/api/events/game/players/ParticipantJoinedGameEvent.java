/*
 * Event for a participant added to a game; the constructor hands the added participant to
 * ParticipantGameEvent, so listeners read it through getParticipant, and only listeners registered
 * for this class receive it.
 */
package de.galnono.api.events.game.players;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ParticipantJoinedGameEvent extends ParticipantGameEvent {

    public ParticipantJoinedGameEvent(@NotNull IGame game, @NotNull IParticipant addedParticipant) {
        super(game, addedParticipant);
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
