/*
 * Disqualification event that also names a second participant, stored as killer with a Lombok
 * getter; it declares no handler list of its own.
 */
package de.galnono.api.events.game.players.death;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class ParticipantDisqualifiedByParticipantEvent extends ParticipantDisqualifiedEvent {

    @Getter
    private final IParticipant killer;

    public ParticipantDisqualifiedByParticipantEvent(@NotNull IGame game, @NotNull IParticipant participant, @NotNull IParticipant killer) {
        super(game, participant);
        this.killer = killer;
    }
}
