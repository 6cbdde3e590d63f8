/*
 * Team manager that spreads participants by team size alone, with no party awareness. Manual joins
 * and leaves delegate to the shared base logic and publish one leave event per removal. Automatic
 * assignment puts each teamless participant into the currently least-filled team that still has
 * room, rechecking sizes after every placement.
 */
package de.galnono.game.player.team;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.events.game.players.team.ParticipantLeftTeamEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.config.TeamConfiguration;
import de.galnono.game.player.team.stores.parties.TeamStore;
import de.galnono.guice.interfaces.EventPublisher;

import java.util.ArrayList;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of TeamManager that uses the built-in team assignment logic,
 * i.e. participants are assigned purely based on team size and there is no
 * dependency to the Parties API.
 */
@Singleton
public class CustomTeamManagerImpl extends AbstractTeamManager {

    @Inject
    public CustomTeamManagerImpl(IParticipantManager participantManager,
                                 Provider<TeamConfiguration> teamConfigurationProvider,
                                 EventPublisher eventPublisher,
                                 TeamNameService teamNameService,
                                 TeamStore teamStore,
                                 IGame game) {
        super(participantManager, teamConfigurationProvider, eventPublisher, teamNameService, teamStore, game);
    }

    @Override
    public void addParticipant(@NotNull IGameTeam team, @NotNull IParticipant participant) {
        // No extra checks: the base method handles the already-in-team case and leaving the old
        // team.
        addParticipantInternal(team, participant);
    }

    @Override
    public void removeParticipant(IParticipant participant) {
        // A participant without a team is ignored, so no leave event is published for them.
        IGameTeam team = participant.getTeam();
        if (team == null) {
            return;
        }
        team.removeParticipant(participant);
        // Exactly one participant leaves; other members of the team are untouched.
        eventPublisher.publish(new ParticipantLeftTeamEvent(game, team, participant));
    }

    @Override
    public void assignParticipantsWithoutTeam() {
        // Get a list of all participants that do not have a team yet
        ArrayList<IParticipant> participantsWithoutTeam = new ArrayList<>(participantManager.getAllParticipants().stream().filter(p -> p.getTeam() == null).toList());

        // Nothing to do, and the configuration is not read, when everyone already has a team.
        if(participantsWithoutTeam.isEmpty()) return;

        TeamConfiguration teamConfig = teamConfigurationProvider.get();
        // Clamped to at least 1 so a zero or negative setting still allows one participant per
        // team.
        int maxSize = Math.max(1, teamConfig.maxPlayers());

        // The team list is re-streamed for every participant, so each placement sees the sizes
        // left by the previous one. Example with maxSize 3 and team sizes 1, 0, 2: the first
        // participant goes to the empty team, the next to one of the teams then at size 1.
        for (IParticipant participant : participantsWithoutTeam) {
            // Find the team with the minimum number of participants among teams under the max size
            IGameTeam targetTeam = teamStore.getTeams().stream()
                    .filter(t -> t.getTeamSize() < maxSize)
                    .min(Comparator.comparingInt(IGameTeam::getTeamSize))
                    .orElse(null);
            // Reached when no team exists or all teams are full; participants placed earlier in
            // this loop stay in their teams.
            if (targetTeam == null) {
                throw new IllegalStateException("Not enough teams for all participants! This should not happen as this method is only called if there are enough teams, but it seems like there is a problem with the team assignment logic.");
            }
            addParticipantInternal(targetTeam, participant);
        }
    }
}
