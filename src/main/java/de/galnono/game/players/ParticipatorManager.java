/*
 * Tracks who takes part in the current game and who has been knocked out, and decides when the
 * game ends. A join passes through a cancellable event and needs a live player. A disqualification
 * records the killer relation, publishes an event and assigns a rank from the number still in.
 * Once one team or one participator remains, a victory event is published. Reset clears both lists
 * and re-adds every online player on a later scheduler tick.
 */
package de.galnono.game.players;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.events.game.players.ParticipatorJoinGameEvent;
import de.galnono.api.events.game.players.PlayerJoinedGameEvent;
import de.galnono.api.events.game.players.PlayerLeftGameEvent;
import de.galnono.api.events.game.players.death.PlayerDisqualifiedByPlayerEvent;
import de.galnono.api.events.game.players.death.PlayerDisqualifiedEvent;
import de.galnono.api.events.game.players.team.VictoryTeamEvent;
import de.galnono.api.events.game.players.win.VictoryPlayerEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.IParticipatorManager;
import de.galnono.guice.factories.ParticipatorFactory;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.PlayerRetriever;
import de.galnono.handlers.PlayerParticipationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ParticipatorManager implements IParticipatorManager {
    private final ParticipatorFactory participatorFactory;
    private final EventPublisher eventPublisher;
    private final PlayerParticipationHandler playerJQHandler;
    private final PlayerStatsResetter playerStatsResetter;
    private final IGame game;
    private final PlayerRetriever playerRetriever;
    private final BukkitScheduler scheduler;
    private final SillyCore sillyCore;

    /**
     * Disqualified participators also stay in participators, so the remaining players and the
     * winner are found by subtracting this list.
     */
    private final List<IParticipator> disqualifiedParticipators = new ArrayList<>();
    private final List<IParticipator> participators = new ArrayList<>();
    private final ITeamManager teamManager;

    @Inject
    public ParticipatorManager(ParticipatorFactory participatorFactory, SillyCore sillyCore, PlayerRetriever playerRetriever, PlayerParticipationHandler playerJQHandler, PlayerStatsResetter playerStatsResetter, EventPublisher eventPublisher, IGame game, BukkitScheduler scheduler, ITeamManager teamManager) {
        this.participatorFactory = participatorFactory;
        this.playerStatsResetter = playerStatsResetter;
        this.playerJQHandler = playerJQHandler;
        this.playerRetriever = playerRetriever;
        this.eventPublisher = eventPublisher;
        this.teamManager = teamManager;
        this.scheduler = scheduler;
        this.sillyCore = sillyCore;
        this.game = game;
    }

    @Override
    public void addParticipator(@NotNull IParticipator participator) {
        // Participator compares by UUID, so a second object for the same player is ignored here.
        if (participators.contains(participator)) {
            return;
        }

        // Listeners may veto the join; the event fires before the online check, even for players
        // that then turn out to be unavailable.
        var joinGameEvent = eventPublisher.publishCancellable(new ParticipatorJoinGameEvent(game, participator));
        if (joinGameEvent.isCancelled()) {
            return;
        }
        if (participator.getPlayer() == null) {
            return;
        }

        this.participators.add(participator);
        eventPublisher.publish(new PlayerJoinedGameEvent(game, participator));
    }

    @Override
    public void removeParticipator(@Nullable UUID participatorUuid) {
        if (participatorUuid == null) {
            return;
        }

        var participator = this.participators.stream()
                .filter(p -> p.getUuid().equals(participatorUuid))
                .findFirst();

        if (participator.isEmpty()) {
            return;
        }

        this.participators.remove(participator.get());
        // The leave event is published only when a matching participator was found and removed.
        eventPublisher.publish(new PlayerLeftGameEvent(game, participator.get()));
    }

    @Override
    @NotNull
    public List<IParticipator> getAllParticipators() {
        return List.copyOf(this.participators);
    }

    @Override
    @NotNull
    public List<IParticipator> getRemainingParticipators() {
        // Copying into a set gives fast membership checks while filtering, instead of scanning the
        // list once per participator.
        Set<IParticipator> deadSet = Set.copyOf(disqualifiedParticipators);

        return this.participators.stream()
                .filter(p -> !deadSet.contains(p))
                .toList();
    }

    @Override
    @NotNull
    public List<IParticipator> getDisqualifiedParticipators() {
        return List.copyOf(this.disqualifiedParticipators);
    }

    @Override
    @Nullable
    public IParticipator getParticipator(@Nullable UUID participatorUuid) {
        if (participatorUuid == null) {
            return null;
        }

        return this.participators.stream()
                .filter(p -> p.getUuid().equals(participatorUuid))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void participatorDisqualified(@NotNull IParticipator disqualified, @Nullable IParticipator disqualifier) {
        // Repeated calls for the same participator return here, so the rank and the events are
        // produced only once.
        if (isAlreadyDiscqualified(disqualified)) {
            return;
        }

        handleDisqualifyRelation(disqualified, disqualifier);

        this.disqualifiedParticipators.add(disqualified);
        // The rank is taken after the add above: with five participators, the first one out sees
        // four remaining and gets rank 5, and the last one out before the winner gets rank 2.
        disqualified.setRank(getRemainingParticipators().size() + 1);

        if (isGameOver()) {
            declareWinner();
        }
    }

    @Override
    public void reset() {
        // A copy is passed because the stats reset runs on a later scheduler tick, after this list
        // has been cleared below.
        playerStatsResetter.resetCompetitiveStatsForAllPlayers(List.copyOf(this.participators));

        this.participators.clear();
        this.disqualifiedParticipators.clear();

        reAddOnlinePlayers();
    }


    @Override
    public boolean isParticipator(@Nullable UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }
        return this.participators.stream()
                .anyMatch(p -> p.getUuid().equals(playerUuid));
    }

    private void reAddOnlinePlayers() {
        // Deferred to the scheduler, so players are re-added after reset returns; each gets a
        // fresh participator from the factory and is then passed to the participation handler.
        scheduler.runTask(sillyCore, () -> {
            for (Player player : playerRetriever.retrieveOnlinePlayers()) {
                addParticipator(participatorFactory.createParticipator(player));
                playerJQHandler.handleParticipationRequest(player);
            }
        });
    }

    private boolean isAlreadyDiscqualified(@NotNull IParticipator participator) {
        return this.disqualifiedParticipators.contains(participator);
    }

    private void handleDisqualifyRelation(@NotNull IParticipator disqualified, @Nullable IParticipator disqualifier) {
        disqualified.disqualifiedBy(disqualifier);
        PlayerDisqualifiedEvent event;
        if (disqualifier != null) {
            disqualifier.disqualifiedOtherParticipator(disqualified);
            event = new PlayerDisqualifiedByPlayerEvent(game, disqualified, disqualifier);
        } else {
            event = new PlayerDisqualifiedEvent(game, disqualified);
        }
        eventPublisher.publish(event);
    }

    private boolean isGameOver() {
        if (teamManager.teamsEnabled()) {
            // The game ends when exactly one team is not disqualified; for ParticipatorTeam an
            // empty team counts as disqualified, because allMatch over no members is true.
            return teamManager.getTeams().stream().filter(t -> !t.isTeamDisqualified()).count() == 1;
        }

        // The count must be exactly one; if it drops to zero, no winner is declared.
        return getRemainingParticipators().size() == 1;
    }

    private void declareWinner() {
        Event event = null;
        if (teamManager.teamsEnabled()) {
            event = declareWinnerTeam();
        } else {
            event = declareWinnerParticipator();
        }
        eventPublisher.publish(event);
    }

    private Event declareWinnerTeam() {
        // Only called once isGameOver has found a single team still in, so findFirst picks that
        // team.
        var winnerTeam = teamManager.getTeams().stream()
                .filter(t -> !t.isTeamDisqualified())
                .findFirst();
        return new VictoryTeamEvent(game, winnerTeam.orElseThrow(IllegalStateException::new));
    }

    private Event declareWinnerParticipator() {
        // orElseThrow covers the case where the lists show nobody still in although the game was
        // judged over.
        IParticipator winner = this.participators.stream()
                .filter(p -> !this.disqualifiedParticipators.contains(p))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No winner found, but game is over!"));
        return new VictoryPlayerEvent(game, winner);
    }
}
