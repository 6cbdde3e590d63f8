/*
 * Keeps the number of teams in step with the participant count and moves participants between
 * teams, publishing a Bukkit-style event for each join and each disband. adjustTeamAmount works
 * out a target team count, disbands the smallest teams down to it, then creates named teams up to
 * it. Names come from and return to TeamNameService, and team objects live in TeamStore.
 * Subclasses supply removeParticipant and the assignment strategy, and can react to removed teams
 * through the onTeamRemoved hook. addParticipantInternal is shared by both strategies.
 */
package de.galnono.game.player.team;

import com.google.inject.Provider;

import de.galnono.api.events.game.players.team.ParticipantJoinTeamEvent;
import de.galnono.api.events.game.players.team.TeamDisbandedEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.config.TeamConfiguration;
import de.galnono.game.player.ParticipantTeam;
import de.galnono.game.player.TeamManager;
import de.galnono.game.player.team.stores.parties.TeamStore;
import de.galnono.guice.interfaces.EventPublisher;

import java.util.ArrayList;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation that contains all shared team-related logic for managers.
 * This keeps concrete implementations (e.g. CustomTeamManagerImpl,
 * PartiesTeamManagerImpl) focused on the differences of team assignment.
 */
public abstract class AbstractTeamManager implements TeamManager {

    protected final IParticipantManager participantManager;
    /**
     * get() is called on every use rather than held as a field value, so each call works from
     * whatever configuration the provider returns at that moment.
     */
    protected final Provider<TeamConfiguration> teamConfigurationProvider;
    protected final TeamNameService teamNameService;
    protected final EventPublisher eventPublisher;
    protected final TeamStore teamStore;
    protected final IGame game;

    public AbstractTeamManager(IParticipantManager participantManager, Provider<TeamConfiguration> teamConfigurationProvider, EventPublisher eventPublisher, TeamNameService teamNameService, TeamStore teamStore, IGame game) {
        this.participantManager = participantManager;
        this.teamConfigurationProvider = teamConfigurationProvider;
        this.teamNameService = teamNameService;
        this.eventPublisher = eventPublisher;
        this.teamStore = teamStore;
        this.game = game;
    }

    @Override
    public boolean teamsEnabled() {
        return teamConfigurationProvider.get().teamsEnabled();
    }

    @Override
    public void adjustTeamAmount() {
        TeamConfiguration teamConfig = teamConfigurationProvider.get();
        int totalParticipants = participantManager.getAllParticipants().size();

        // Minimum, maximum and player count are each clamped to at least 1, so the divisions below
        // never divide by zero and an empty lobby still counts as one player.
        int minSize = Math.max(1, teamConfig.minPlayers());
        int maxSize = Math.max(1, teamConfig.maxPlayers());
        int players = Math.max(1, totalParticipants);

        // Worked example: 10 participants, minPlayers 2, maxPlayers 4 gives ceil(10 / 4.0) = 3 and
        // floor(10 / 2.0) = 5, so the target becomes 5.
        int minRequiredTeams = (int) Math.ceil(players / (double) maxSize);
        int maxPossibleTeams = (int) Math.floor(players / (double) minSize);

        // Use the larger of both team counts, but at least one team
        int targetTeamCount = Math.max(minRequiredTeams, maxPossibleTeams);
        // With players clamped to at least 1 both counts are already at least 0 and at least 1
        // respectively, so the target is always at least 1.
        targetTeamCount = Math.max(1, targetTeamCount);

        // Disbanding runs first; the create loop then tops up to the same target, so after both
        // calls the store holds exactly targetTeamCount teams unless the disband loop ran out of
        // snapshot entries.
        disbandSmallestTeamsUntilTeamCountIsSatisfied(targetTeamCount);
        createTeamsUntilTeamAmountIsSatisfied(targetTeamCount);
    }

    /**
     * Create new teams until the desired team count is reached.
     */
    private void createTeamsUntilTeamAmountIsSatisfied(int maxAmountOfTeams) {
        // Each new team takes the next name from the pool; the loop ends only once the store count
        // reaches the target.
        while (teamStore.getTeamCount() < maxAmountOfTeams) {
            teamStore.addTeam(new ParticipantTeam(teamNameService.takeName()));
        }
    }

    /**
     * Disband the smallest teams until the target count is satisfied.
     */
    private void disbandSmallestTeamsUntilTeamCountIsSatisfied(int maxAmountOfTeams) {
        // Snapshot sorted by size ascending, so the emptiest teams are removed first; sizes are
        // read once here and not re-sorted while disbanding.
        ArrayList<IGameTeam> teams = new ArrayList<>(teamStore.getTeams());
        teams.sort(Comparator.comparingInt(IGameTeam::getTeamSize));

        // Stops as soon as the store is at or below the target, or when every snapshot entry has
        // been used.
        while (!teamStore.isEmpty() && teamStore.getTeamCount() > maxAmountOfTeams && !teams.isEmpty()) {
            IGameTeam smallestTeam = teams.removeFirst();
            // Empty teams are dropped silently: no TeamDisbandedEvent and no disband() call, but
            // their name is still returned and the team still removed.
            if (smallestTeam.getTeamSize() != 0) {
                eventPublisher.publish(new TeamDisbandedEvent(game, smallestTeam, TeamDisbandedEvent.DisbandReason.TooManyTeams));
                smallestTeam.disband();
            }
            // The name goes back to the tail of the pool before the team leaves the store, so a
            // later create can reuse it.
            teamNameService.offerName(smallestTeam.teamName());
            teamStore.removeTeam(smallestTeam);
            onTeamRemoved(smallestTeam);
        }
    }

    /**
     * Called after each team is removed from the store in the disband loop.
     */
    protected void onTeamRemoved(IGameTeam team) {
        // Default: no-op. Subclasses (like PartiesTeamManagerImpl) can override.
    }

    /**
     * Returns early when the participant is already in gameTeam, so no duplicate join event is
     * raised.
     */
    protected void addParticipantInternal(@NotNull IGameTeam gameTeam, @NotNull IParticipant participant) {
        if (gameTeam.equals(participant.getTeam())) {
            return;
        }
        IGameTeam oldTeam = participant.getTeam();
        if (oldTeam != null) {
            // Goes through the subclass removeParticipant, so the old team gets its leave event(s)
            // before the join event below; with parties this may take more members out of the old
            // team.
            removeParticipant(participant);
        }
        gameTeam.addParticipant(participant);
        // The join event is published only after the participant is actually in the team.
        eventPublisher.publish(new ParticipantJoinTeamEvent(game, gameTeam, participant));
    }

}
