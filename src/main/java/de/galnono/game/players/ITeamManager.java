/*
 * Declares the team operations a game relies on: sizing the team list to the participant count,
 * moving participators between teams, placing those without a team, and listing full or open
 * teams.
 */
package de.galnono.game.players;

import de.galnono.api.IResettable;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.team.IGameTeam;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ITeamManager extends IResettable {
    void adjustTeamAmount();

    /**
     * @param teamId team id of the team to remove
     */
    void removeTeam(int teamId);

    List<IGameTeam> getTeams();

    List<IGameTeam> getFullTeams();

    List<IGameTeam> getAvailableTeams();

    void addParticipator(@NotNull IGameTeam team, @NotNull IParticipator participator);

    void removeParticipator(IParticipator participator);

    void assignParticipatorsWithoutTeam();

    boolean teamsEnabled();
}
