/*
 * Keeps the game's participants, the disqualified participants in the order they were
 * disqualified, and a cached rank per UUID. Joining and leaving publish a pre-event whose publish
 * result can stop the change, then update the list and the ranking, then publish a post-event.
 * Disqualification publishes an event, records the relation on both participants if the event is
 * not cancelled, re-ranks, and publishes a victory event once the game is over. reset clears all
 * state and re-adds every online player in a later scheduler task.
 */
package de.galnono.game.player;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.events.game.players.ParticipantJoinGameEvent;
import de.galnono.api.events.game.players.ParticipantJoinedGameEvent;
import de.galnono.api.events.game.players.ParticipantLeaveGameEvent;
import de.galnono.api.events.game.players.ParticipantLeftGameEvent;
import de.galnono.api.events.game.players.death.ParticipantDisqualifiedByParticipantEvent;
import de.galnono.api.events.game.players.death.ParticipantDisqualifiedEvent;
import de.galnono.api.events.game.players.team.TeamVictoryEvent;
import de.galnono.api.events.game.players.win.ParticipantVictoryEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.game.player.team.stores.parties.TeamStore;
import de.galnono.guice.factories.ParticipantFactory;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ParticipantManager implements IParticipantManager {
    private final ParticipantFactory participantFactory;
    private final EventPublisher eventPublisher;
    private final PlayerStatsResetter playerStatsResetter;
    private final IGame game;
    private final PlayerRetriever playerRetriever;
    private final BukkitScheduler scheduler;
    private final SillyCore sillyCore;
    /**
     * The order matters: computeRanking uses each participant's index here as its disqualification
     * order.
     */
    private final List<IParticipant> disqualifiedParticipants = new ArrayList<>();
    private final List<IParticipant> participants = new ArrayList<>();
    /**
     * Maps UUID to a 1-based rank, rebuilt as a new map after each join, leave and
     * disqualification.
     */
    private Map<UUID, Integer> cachedRanking = new HashMap<>();
    private final Provider<TeamManager> teamManagerProvider;
    private final TeamStore teamStore;

    @Inject
    public ParticipantManager(
            ParticipantFactory participantFactory,
            SillyCore sillyCore,
            PlayerRetriever playerRetriever,
            PlayerStatsResetter playerStatsResetter,
            EventPublisher eventPublisher,
            IGame game,
            BukkitScheduler scheduler,
            Provider<TeamManager> teamManagerProvider,
            TeamStore teamStore
    ) {
        this.participantFactory = participantFactory;
        this.playerStatsResetter = playerStatsResetter;
        this.playerRetriever = playerRetriever;
        this.eventPublisher = eventPublisher;
        this.teamManagerProvider = teamManagerProvider;
        this.scheduler = scheduler;
        this.sillyCore = sillyCore;
        this.teamStore = teamStore;
        this.game = game;
    }

    @Override
    public void addParticipant(@NotNull IParticipant participant) {
        // contains uses equals, which for Participant compares UUIDs, so a second object for the
        // same player is ignored.
        if (this.participants.contains(participant)) return;
        // Players the retriever cannot resolve are not added.
        if (participant.getPlayer() == null) return;
        if (!this.eventPublisher.publish(new ParticipantJoinGameEvent(this.game, participant))) return;
        this.participants.add(participant);
        updateRanking();
        this.eventPublisher.publish(new ParticipantJoinedGameEvent(this.game, participant));
    }

    @Override
    public void removeParticipant(@Nullable UUID participantUuid) {
        if (participantUuid == null) return;
        Optional<IParticipant> optionalParticipant = this.participants.stream()
                .filter(p -> p.getUuid().equals(participantUuid))
                .findFirst();
        if (optionalParticipant.isEmpty()) return;
        IParticipant participant = optionalParticipant.get();

        // A participant who leaves stays in the disqualified list if they were disqualified.
        if (!this.eventPublisher.publish(new ParticipantLeaveGameEvent(this.game, participant))) return;
        this.participants.remove(participant);
        updateRanking();
        this.eventPublisher.publish(new ParticipantLeftGameEvent(this.game, participant));
    }

    @Override
    public @NotNull List<IParticipant> getAllParticipants() {
        return List.copyOf(this.participants);
    }

    @Override
    public @NotNull List<IParticipant> getRemainingParticipants() {
        // The set gives constant-time lookups per participant; for example, 4 participants with 1
        // disqualified yields the other 3 in join order.
        Set<IParticipant> deadSet = Set.copyOf(this.disqualifiedParticipants);
        return this.participants.stream()
                .filter(p -> !deadSet.contains(p))
                .toList();
    }

    @Override
    public @NotNull List<IParticipant> getDisqualifiedParticipants() {
        return List.copyOf(this.disqualifiedParticipants);
    }

    @Override
    public @Nullable IParticipant getParticipant(@Nullable UUID participantUuid) {
        if (participantUuid == null) return null;
        return this.participants.stream()
                .filter(p -> p.getUuid().equals(participantUuid))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void disqualifyParticipant(@NotNull IParticipant disqualified, @Nullable IParticipant disqualifier) {
        // Disqualifying an already disqualified participant again does nothing.
        if (isAlreadyDiscqualified(disqualified)) return;
        handleDisqualifyRelation(disqualified, disqualifier);
        // The ranking and game-over check run even when the disqualification event was cancelled.
        updateRanking();
        if (isGameOver()) {
            declareWinner();
        }
    }

    @Override
    public void reset() {
        // Stats are reset on a copy taken before the list is cleared.
        this.playerStatsResetter.resetCompetitiveStatsForAllPlayers(List.copyOf(this.participants));
        this.participants.clear();
        this.disqualifiedParticipants.clear();
        this.cachedRanking.clear();
        reAddOnlinePlayers();
    }

    @Override
    public boolean isParticipant(@Nullable UUID playerUuid) {
        if (playerUuid == null) return false;
        return this.participants.stream().anyMatch(p -> p.getUuid().equals(playerUuid));
    }

    @Override
    public List<IParticipant> getParticipantRanks() {
        // A participant of rank r goes to index r - 1, so rank 1 is first; the list that is
        // returned has a fixed size.
        IParticipant[] array = new IParticipant[cachedRanking.size()];
        cachedRanking.forEach((uuid, rank) -> array[rank - 1] = getParticipant(uuid));
        return Arrays.asList(array);
    }

    private void reAddOnlinePlayers() {
        // Deferred to a scheduler task, and each player goes through addParticipant, so join
        // events fire again for everyone re-added.
        scheduler.runTask(sillyCore, () -> {
            for (Player player : this.playerRetriever.retrieveOnlinePlayers()) {
                addParticipant(this.participantFactory.createParticipant(player));
            }
        });
    }

    private boolean isAlreadyDiscqualified(@NotNull IParticipant participant) {
        return this.disqualifiedParticipants.contains(participant);
    }

    private void handleDisqualifyRelation(@NotNull IParticipant disqualified, @Nullable IParticipant disqualifier) {
        ParticipantDisqualifiedEvent event;
        // The by-participant event is a subtype, so listeners of ParticipantDisqualifiedEvent
        // receive both kinds.
        if (disqualifier != null) event = new ParticipantDisqualifiedByParticipantEvent(game, disqualified, disqualifier);
        else event = new ParticipantDisqualifiedEvent(game, disqualified);

        this.eventPublisher.publish(event);
        // Cancellation is read from the event after publishing, not from the publish result.
        if (!event.isCancelled()) {
            disqualified.disqualifiedBy(disqualifier);
            if (disqualifier != null) disqualifier.disqualifiedOtherParticipant(disqualified);
            this.disqualifiedParticipants.add(disqualified);
        }
    }

    private boolean isGameOver() {
        TeamManager teamManager = teamManagerProvider.get();
        if (teamManager.teamsEnabled()) {
            // A team counts as out when all its members are disqualified; the game is over with
            // one remaining team and also with none.
            return teamStore.getTeams().stream()
                    .filter(t -> !t.isTeamDisqualified())
                    .count() <= 1;
        } else {
            // Without teams only exactly one remaining participant ends the game; for example, 3
            // players with 2 disqualified ends it, but 0 remaining does not.
            return getRemainingParticipants().size() == 1;
        }
    }

    private void declareWinner() {
        TeamManager teamManager = teamManagerProvider.get();

        Event event;
        if (teamManager.teamsEnabled()) event = declareWinnerTeam();
        else event = declareWinnerParticipant();
        this.eventPublisher.publish(event);
    }

    private Event declareWinnerTeam() {
        Optional<IGameTeam> winnerTeam = teamStore.getTeams().stream()
                .filter(t -> !t.isTeamDisqualified())
                .findFirst();
        // If no team remains, orElseThrow raises an IllegalStateException.
        return new TeamVictoryEvent(game, winnerTeam.orElseThrow(IllegalStateException::new));
    }

    private Event declareWinnerParticipant() {
        // The winner is the first remaining participant in join order.
        IParticipant winner = this.participants.stream()
                .filter(p -> !this.disqualifiedParticipants.contains(p))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No winner found, but game is over!"));
        return new ParticipantVictoryEvent(game, winner);
    }

    private void updateRanking() {
        this.cachedRanking = computeRanking();
    }

    private Map<UUID, Integer> computeRanking() {
        List<IParticipant> sortedList = new ArrayList<>(this.participants);
        // Participants who are not disqualified come first, with more victims ranking higher.
        // Disqualified participants follow, with those disqualified later ranking higher and
        // victims breaking ties. For example, A alive with 2 victims, B alive with 0, C
        // disqualified second and D disqualified first rank 1, 2, 3 and 4. List.sort is stable, so
        // full ties keep join order.
        sortedList.sort((p1, p2) -> {
            boolean p1Alive = !p1.isDisqualified();
            boolean p2Alive = !p2.isDisqualified();
            if (p1Alive && !p2Alive) return -1;
            if (!p1Alive && p2Alive) return 1;
            if (p1Alive) return Integer.compare(p2.getVictims().size(), p1.getVictims().size());

            int p1DeathIndex = this.disqualifiedParticipants.indexOf(p1);
            int p2DeathIndex = this.disqualifiedParticipants.indexOf(p2);
            // The index is -1 for a participant whose flag is set but who is not in the list,
            // which places it after every listed disqualified participant.
            if (p1DeathIndex != p2DeathIndex) return Integer.compare(p2DeathIndex, p1DeathIndex);
            return Integer.compare(p2.getVictims().size(), p1.getVictims().size());
        });

        Map<UUID, Integer> ranking = new HashMap<>();
        for (int i = 0; i < sortedList.size(); i++) {
            ranking.put(sortedList.get(i).getUuid(), i + 1);
        }

        return ranking;
    }

    @Override
    public int getParticipantRank(@NotNull IParticipant participant) {
        // A participant missing from the cached ranking makes the unboxing throw a
        // NullPointerException.
        return this.cachedRanking.get(participant.getUuid());
    }
}
