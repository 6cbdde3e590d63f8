/*
 * Event for a participant entering a team: it passes the game, team and participant up to
 * ParticipantTeamEvent, and its own static handler list means listeners must register for exactly
 * this class.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ParticipantJoinTeamEvent extends ParticipantTeamEvent {

    public ParticipantJoinTeamEvent(@NotNull IGame game, IGameTeam team, IParticipant participant) {
        super(game, team, participant);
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
