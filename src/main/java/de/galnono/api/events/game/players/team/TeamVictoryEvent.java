/*
 * Team event for a team's victory; having no handler list of its own, it reaches listeners
 * registered for GameTeamEvent.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.team.IGameTeam;

import org.jetbrains.annotations.NotNull;

public class TeamVictoryEvent extends GameTeamEvent {

    public TeamVictoryEvent(@NotNull IGame game, IGameTeam team) {
        super(game, team);
    }

}
