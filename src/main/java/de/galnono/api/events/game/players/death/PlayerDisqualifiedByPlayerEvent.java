/*
 * A disqualification caused by another participant, storing the killer next to the game and the
 * disqualified participator handed to the parent constructor. It declares no HandlerList, so
 * handler lookup uses what its superclass chain defines.
 */
package de.galnono.api.events.game.players.death;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;

import org.jetbrains.annotations.NotNull;

public class PlayerDisqualifiedByPlayerEvent extends PlayerDisqualifiedEvent {

    /**
     * Set once in the constructor; the disqualified participator itself is held by the superclass.
     */
    private final IParticipator killer;

    public PlayerDisqualifiedByPlayerEvent(@NotNull IGame game,
                                           @NotNull IParticipator participator,
                                           @NotNull IParticipator killer) {
        super(game, participator);
        this.killer = killer;
    }

    /**
     * @return The killer of the disqualified participator.
     */
    public IParticipator getKiller() {
        return killer;
    }
}
