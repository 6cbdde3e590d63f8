/*
 * Team manager that keeps party members together by combining party lookups from PartiesApiService
 * with a team-to-party mapping in PartiesTeamMapStore. Only a party leader can move a whole party
 * into a team, and only if the party fits; other members get a chat message instead. When a party
 * leader leaves a team mapped to their party, all party members on that team leave with them.
 * Automatic assignment first places parties, filling one team before moving on to the next, then
 * spreads solo participants by size. Removed teams are unmapped from their party through the
 * onTeamRemoved hook.
 */
package de.galnono.game.player.team;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.events.game.players.team.ParticipantLeftTeamEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.config.TeamConfiguration;
import de.galnono.game.player.team.stores.parties.PartiesTeamMapStore;
import de.galnono.game.player.team.stores.parties.TeamStore;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.parties.PartiesApiService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

/**
 * TeamManager implementation that integrates with the Parties API and
 * PartiesTeamMapStore. Parties are kept together and assigned to the same
 * team by default.
 */
@Singleton
public class PartiesTeamManagerImpl extends AbstractTeamManager {

    private final PartiesApiService partiesApiService;
    private final PartiesTeamMapStore teamMapStore;
    private final Broadcaster broadcaster;

    @Inject
    public PartiesTeamManagerImpl(IParticipantManager participantManager,
                                  Provider<TeamConfiguration> teamConfigurationProvider,
                                  PartiesApiService partiesApiService,
                                  EventPublisher eventPublisher,
                                  Broadcaster broadcaster,
                                  TeamNameService teamNameService,
                                  IGame game,
                                  PartiesTeamMapStore teamMapStore,
                                  TeamStore teamStore) {
        super(participantManager, teamConfigurationProvider, eventPublisher, teamNameService, teamStore, game);
        this.partiesApiService = partiesApiService;
        this.teamMapStore = teamMapStore;
        this.broadcaster = broadcaster;
    }

    @Override
    public void addParticipant(@NotNull IGameTeam gameTeam, @NotNull IParticipant participant) {
        // Same-team requests return before any party lookup, so no message is sent.
        if (gameTeam.equals(participant.getTeam())) {
            return;
        }

        Optional<UUID> partyIdOptional = partiesApiService.getPartyForPlayer(participant);
        // Players outside a party skip the leader and size checks entirely.
        if (partyIdOptional.isEmpty()) {
            // Players that are not in a party are simply added to the team
            addParticipantInternal(gameTeam, participant);
            return;
        }

        Player player = participant.getPlayer();
        UUID partyId = partyIdOptional.get();
        Optional<IParticipant> partyLeaderParticipant = partiesApiService.getPartyLeader(partyId);
        // If no leader can be found the request is handled as if the participant were the leader.
        if (partyLeaderParticipant.isPresent() && !partyLeaderParticipant.get().equals(participant)) {
            broadcaster.sendWithPrefix(ColorPalette.RED + "You are not the leader of your party. Only the party leader can join a team with the whole party!", player);
            return;
        }

        Set<IParticipant> partyParticipants = partiesApiService.getPartyParticipants(partyId);
        // Unlike the other size checks in this package, maxPlayers is not clamped to at least 1
        // here.
        int maxSize = teamConfigurationProvider.get().maxPlayers();

        // Rejects when the party would overfill the team. Example: maxPlayers 4, team already has
        // 2, party of 3 gives 4 < 5, so the whole party is turned away and nobody moves.
        if (maxSize < gameTeam.getTeamSize() + partyParticipants.size()) {
            broadcaster.sendWithPrefix(ColorPalette.RED + "Your group is too large for this team. Please split up before trying again!", player);
            broadcaster.sendWithPrefix(ColorPalette.RED + "You need to split up your party first! Otherwise, the server will automatically distribute you to other teams.", player);
            return;
        }

        // assign the team to the party first
        teamMapStore.assignTeamToParty(gameTeam, partyId);
        // assign the participants to the team
        for (IParticipant toAdd : partyParticipants) {
            // Each member goes through the base method, which first takes them out of any other
            // team they are in.
            addParticipantInternal(gameTeam, toAdd);
        }
    }

    @Override
    public void removeParticipant(IParticipant participant) {
        IGameTeam gameTeam = participant.getTeam();
        if (gameTeam == null) {
            return;
        }

        // The set always contains the participant itself, so at least that one is removed.
        Set<IParticipant> participantsToRemove = getParticipantsToRemoveFromTeam(participant, gameTeam);
        for (IParticipant toRemove : participantsToRemove) {
            // Only remove participants that are still part of this team
            if (gameTeam.equals(toRemove.getTeam())) {
                // Members whose team changed since the set was built are skipped, so each leave
                // event matches a real removal.
                gameTeam.removeParticipant(toRemove);
                eventPublisher.publish(new ParticipantLeftTeamEvent(game, gameTeam, toRemove));
            }
        }
    }

    /**
     * Builds the set of participants to take out of gameTeam; the HashSet keeps the leader from
     * being counted twice when the party list also contains them.
     */
    private @NonNull Set<IParticipant> getParticipantsToRemoveFromTeam(IParticipant participant, IGameTeam gameTeam) {
        Set<IParticipant> participantsToRemove = new HashSet<>();
        participantsToRemove.add(participant);

        Optional<UUID> partyUuidOptional = teamMapStore.findPartyIdForTeam(gameTeam);
        if (partyUuidOptional.isPresent()) {
            Optional<IParticipant> partyLeaderOptional = partiesApiService.getPartyLeader(partyUuidOptional.get());
            // Only the leader of the party mapped to this team pulls others out; any other member
            // leaves alone.
            if (partyLeaderOptional.isPresent() && partyLeaderOptional.get().equals(participant)) {
                Set<IParticipant> partyParticipants = partiesApiService.getPartyParticipants(partyUuidOptional.get());
                participantsToRemove
                        .addAll(partyParticipants.stream()
                                .filter(p -> p.getTeam() != null && p.getTeam().equals(gameTeam))
                                .toList());
            }
        }
        return participantsToRemove;
    }

    @Override
    public void assignParticipantsWithoutTeam() {
        // Get a list of all participants that do not have a team yet
        ArrayList<IParticipant> participantsWithoutTeam = new ArrayList<>(getParticipantsWithoutTeam());
        // The list is a mutable copy because party members are removed from it below.
        Map<UUID, List<IParticipant>> participantsInPartyWithoutTeam = getParticipantsInPartyWithoutTeam(participantsWithoutTeam);
        for (Map.Entry<UUID, List<IParticipant>> entry : participantsInPartyWithoutTeam.entrySet()) {
            // Party members are taken out of the solo list so they are not assigned twice.
            entry.getValue().forEach(participantsWithoutTeam::remove);
        }
        // Parties go first so they get the emptiest teams before solo participants fill the gaps.
        assignPartiesWithoutTeam(participantsInPartyWithoutTeam);
        assignParticipantsToTeams(participantsWithoutTeam);
    }

    /**
     * Iterates a HashMap, so parties are handled in no guaranteed order.
     */
    private void assignPartiesWithoutTeam(Map<UUID, List<IParticipant>> participantsInPartyWithoutTeam) {
        TeamConfiguration teamConfig = teamConfigurationProvider.get();
        int maxTeamSize = teamConfig.maxPlayers();

        for(Map.Entry<UUID, List<IParticipant>> entry : participantsInPartyWithoutTeam.entrySet()) {
            List<IParticipant> partyParticipants = entry.getValue();
            // Which team counts as smallest and available is decided by TeamStore for the given
            // maximum.
            IGameTeam smallestTeam = teamStore.smallestAvailableTeam(maxTeamSize);

            if (smallestTeam == null) {
                throw new IllegalStateException(
                        "Not enough teams for all participants! " +
                                "This should not happen as this method is only called if there are enough teams, " +
                                "but it seems like there is a problem with the team assignment logic."
                );
            }

            // removeFirst empties the party list in the map as members are placed; if no further
            // team is available, the loop stops and the remaining members keep no team for this
            // call.
            while (!partyParticipants.isEmpty() && smallestTeam != null) {
                IParticipant toAdd = partyParticipants.removeFirst();
                addParticipantInternal(smallestTeam, toAdd);
                // Stop adding more participants to this specific team after reaching the limit
                if (smallestTeam.getTeamSize() == maxTeamSize) {
                    // A full team is swapped for the next one, so a party larger than maxPlayers
                    // is split over consecutive teams.
                    smallestTeam = teamStore.smallestAvailableTeam(maxTeamSize);
                }
            }
        }
    }

    /**
     * Groups teamless participants by party id; participants without a party are left out of the
     * map.
     */
    private Map<UUID, List<IParticipant>> getParticipantsInPartyWithoutTeam(List<IParticipant> participantsWithoutTeam) {
        HashMap<UUID, List<IParticipant>> participantsInPartyWithoutTeam = new HashMap<>();
        for (IParticipant participant : participantsWithoutTeam) {
            partiesApiService.getPartyForPlayer(participant)
                    .ifPresent(partyId -> participantsInPartyWithoutTeam
                            .computeIfAbsent(partyId, id -> new ArrayList<>())
                            .add(participant));
        }
        return participantsInPartyWithoutTeam;
    }

    private List<IParticipant> getParticipantsWithoutTeam() {
        // Stream.toList returns an unmodifiable list, which is why the caller copies it into an
        // ArrayList.
        return participantManager.getAllParticipants().stream().filter(p -> p.getTeam() == null).toList();
    }

    private void assignParticipantsToTeams(List<IParticipant> participantsWithoutTeam) {
        if (participantsWithoutTeam.isEmpty()) return;

        TeamConfiguration teamConfig = teamConfigurationProvider.get();
        int maxSize = Math.max(1, teamConfig.maxPlayers());

        // Copies the team list once; team sizes are still read live per participant, so each
        // placement affects the next choice.
        ArrayList<IGameTeam> teams = new ArrayList<>(teamStore.getAvailableTeams());
        for (IParticipant participant : participantsWithoutTeam) {
            // Find the team with the minimum number of participants among teams under the max size
            Optional<IGameTeam> targetTeam = teams.stream()
                    .filter(t -> t.getTeamSize() < maxSize)
                    .min(Comparator.comparingInt(IGameTeam::getTeamSize));
            // Reached when every available team is full; earlier placements in this loop stay in
            // effect.
            if (targetTeam.isEmpty()) {
                throw new IllegalStateException(
                        "Not enough teams for all participants! " +
                                "This should not happen as this method is only called if there are enough teams, " +
                                "but it seems like there is a problem with the team assignment logic."
                );
            }
            addParticipantInternal(targetTeam.get(), participant);
        }
    }

    @Override
    protected void onTeamRemoved(IGameTeam team) {
        // Drops the party mapping of a team that was removed from the store during disbanding.
        teamMapStore.unassignTeamToParty(team);
    }

}
