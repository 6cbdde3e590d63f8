package de.galnono.game.player;

import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.team.IGameTeam;

import org.jetbrains.annotations.NotNull;

/**
 * High-level team manager that coordinates teams, participants and team names.
 */
public interface TeamManager {

    /**
     * Is the team mode enabled
     *
     * @return whether the team mode is enabled or disabled
     */
    boolean teamsEnabled();

    /**
     * Ensures the number of existing teams matches the current player count,
     * using the responsibilities of TeamStore and TeamNameService.
     * Teams will be created or disbanded according to settings.
     */
    void adjustTeamAmount();

    /**
     * Adds a participant to a specific team, raising appropriate events and
     * updating all responsible services.
     */
    void addParticipant(@NotNull IGameTeam gameTeam, @NotNull IParticipant participant);

    /**
     * Removes a participant from their current team, raising appropriate events
     * and updating all responsible services
     */
    void removeParticipant(IParticipant participant);

    /**
     * Assigns all participants that are not yet part of a team to teams using the
     * configured assignment strategy.
     */
    void assignParticipantsWithoutTeam();
}
