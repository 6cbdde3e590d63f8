/*
 * Event for a participant leaving a team, carrying the same game, team and participant as the join
 * event but dispatched through a separate static handler list, so join listeners never receive it.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ParticipantLeftTeamEvent extends ParticipantTeamEvent {

    public ParticipantLeftTeamEvent(@NotNull IGame game, @NotNull IGameTeam team, @NotNull IParticipant participant) {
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
