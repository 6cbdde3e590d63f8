/*
 * Keeps the game's teams sized to the number of participators and moves participators between
 * them, publishing an event for each join, leave and disband. adjustTeamAmount drops the smallest
 * surplus teams and adds empty ones up to the target count. assignParticipatorsWithoutTeam then
 * puts each participator who has no team into the smallest open team, creating a new team when all
 * are full. Team ids come from a counter that reset sets back to zero.
 */
package de.galnono.game.players;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.core.config.TeamConfigurationData;
import de.galnono.api.events.game.players.team.PlayerJoinTeamEvent;
import de.galnono.api.events.game.players.team.PlayerLeftTeamEvent;
import de.galnono.api.events.game.players.team.TeamDisbandedEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.IParticipatorManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.managers.IGeneralDataManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Singleton
public class TeamManagerImpl implements ITeamManager {

    @Inject
    IParticipatorManager participatorManager;
    @Inject
    IGeneralDataManager generalDataManager;
    @Inject
    EventPublisher eventPublisher;
    @Inject
    IGame game;

    /**
     * Static, so ids carry on across instances until reset starts numbering again at zero.
     */
    private static int teamCounter = 0;

    private final List<IGameTeam> teams = new ArrayList<>();

    @Override
    public void adjustTeamAmount() {
        var teamConfig = generalDataManager.getData().teamConfiguration();
        int totalParticipators = participatorManager.getAllParticipators().size();

        // Smallest teams first, so surplus teams are dropped from the front
        teams.sort(Comparator.comparingInt(IGameTeam::getTeamSize));
        // Participators divided by max team size, rounded up, with both taken as at least 1: 7
        // participators and a max size of 3 give ceil(7/3) = 3 teams.
        int maxAmountOfTeams = (int) Math.ceil((double) Math.max(totalParticipators, 1) / Math.max(teamConfig.maxTeamSize(), 1));
        // Min 1 Team
        maxAmountOfTeams = Math.max(1, maxAmountOfTeams);

        while (!teams.isEmpty() && teams.size() > maxAmountOfTeams) {
            IGameTeam smallestTeam = teams.getFirst();
            // Empty teams are dropped without a disband event.
            if (smallestTeam.getTeamSize() != 0) {
                eventPublisher.publish(new TeamDisbandedEvent(game, smallestTeam, TeamDisbandedEvent.DisbandReason.TooManyTeams));
                smallestTeam.disband();
            }
            teams.remove(smallestTeam);
        }

        while (teams.size() < maxAmountOfTeams) {
            // New teams start empty; assignParticipatorsWithoutTeam or addParticipator fills them.
            teams.add(new ParticipatorTeam(teamCounter++));
        }
    }

    @Override
    public void removeTeam(int teamId) {
        teams.removeIf(t -> t.teamId() == teamId);
    }


    @Override
    public List<IGameTeam> getTeams() {
        return teams.stream()
                .sorted(Comparator.comparingInt(IGameTeam::getTeamSize).reversed()
                        .thenComparingInt(IGameTeam::teamId))
                .toList();
    }

    @Override
    public List<IGameTeam> getFullTeams() {
        int maxSize = generalDataManager.getData().teamConfiguration().maxTeamSize();
        return teams.stream()
                .filter(t -> t.getTeamSize() == maxSize)
                .sorted(Comparator.comparingInt(IGameTeam::teamId))
                .toList();
    }

    @Override
    public List<IGameTeam> getAvailableTeams() {
        int maxSize = generalDataManager.getData().teamConfiguration().maxTeamSize();
        return teams.stream()
                .filter(t -> t.getTeamSize() < maxSize)
                .sorted(Comparator.comparingInt(IGameTeam::getTeamSize).reversed()
                        .thenComparingInt(IGameTeam::teamId))
                .toList();
    }

    @Override
    public void addParticipator(@NotNull IGameTeam team, @NotNull IParticipator participator) {
        // Any current team is found by scanning the members of every team, not by reading the
        // participator's team field; a participator found on another team is removed with a leave
        // event before joining here.
        if (team.getTeamMembers().contains(participator)) {
            return;
        }
        teams.stream()
                .filter(t -> t.getTeamMembers().contains(participator))
                .findFirst()
                .ifPresent(t -> removeParticipator(participator));

        team.addParticipator(participator);
        eventPublisher.publish(new PlayerJoinTeamEvent(game, team, participator));
    }

    @Override
    public void removeParticipator(IParticipator participator) {
        IGameTeam team = teams.stream()
                .filter(t -> t.getTeamMembers().contains(participator))
                .findFirst()
                .orElse(null);

        if (team == null) {
            return;
        }

        team.removeParticipator(participator);
        eventPublisher.publish(new PlayerLeftTeamEvent(game, team, participator));
    }

    @Override
    public void assignParticipatorsWithoutTeam() {
        // Selection reads each participator's team field, not team membership.
        ArrayList<IParticipator> participatorsWithoutTeam = new ArrayList<>(
                participatorManager.getAllParticipators().stream()
                        .filter(p -> p.getTeam() == null)
                        .toList());

        if (participatorsWithoutTeam.isEmpty()) {
            return;
        }

        TeamConfigurationData teamConfig = generalDataManager.getData().teamConfiguration();

        if (teams.isEmpty()) {
            teams.add(new ParticipatorTeam(teamCounter++));
        }

        for (IParticipator participator : participatorsWithoutTeam) {
            // Picks the open team with the fewest members, so players spread evenly: with teams of
            // 2 and 1 and a max of 3, the next player joins the team of 1.
            IGameTeam targetTeam = teams.stream()
                    .filter(t -> t.getTeamSize() < teamConfig.maxTeamSize())
                    .min(Comparator.comparingInt(IGameTeam::getTeamSize))
                    .orElse(null);

            if (targetTeam != null) {
                addParticipator(targetTeam, participator);
            } else {
                // Reached when every team is at the max, or when the max is 0 or less so no team
                // qualifies.
                ParticipatorTeam newTeam = new ParticipatorTeam(teamCounter++);
                teams.add(newTeam);
                addParticipator(newTeam, participator);
            }
        }
    }

    @Override
    public boolean teamsEnabled() {
        return generalDataManager.getData().teamConfiguration().teamsEnabled();
    }

    @Override
    public void reset() {
        // Clears the list without disbanding, so participators keep whatever team reference they
        // held.
        this.teams.clear();
        teamCounter = 0;
    }
}
