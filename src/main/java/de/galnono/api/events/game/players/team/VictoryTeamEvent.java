/*
 * Signals that a team won a game; it adds nothing beyond the game and team held by GameTeamEvent.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.team.IGameTeam;

import org.jetbrains.annotations.NotNull;

public class VictoryTeamEvent extends GameTeamEvent {

    public VictoryTeamEvent(@NotNull IGame game, IGameTeam team) {
        super(game, team);
    }

}
