/*
 * Handles game lifecycle events. A start request is accepted only in the PREPARED state; stats are
 * then reset, teams are filled when enabled, and the game starts either on the next tick or after
 * a boss-bar countdown. The countdownRunning flag and the static SillyCore.countDown are the state
 * shared between onInitiateGame and the repeating countdown task, and the flag stops a second
 * request from starting a parallel countdown. A preparation event only sends a message using the
 * admin permission path.
 */
package de.galnono.handlers;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.events.game.InitiateGameEvent;
import de.galnono.api.events.game.PreparedGameEvent;
import de.galnono.api.events.game.StartGameEvent;
import de.galnono.api.game.GameState;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.util.SoundLibrary;
import de.galnono.config.LobbyConfiguration;
import de.galnono.config.TeamConfiguration;
import de.galnono.constants.Permissions;
import de.galnono.game.Game;
import de.galnono.game.player.PlayerStatsResetter;
import de.galnono.game.player.TeamManager;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.Objects;

import lombok.val;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

@Singleton
public class GameLogicEventHandler implements Listener {
    @Inject
    PlayerStatsResetter playerStatsResetter;
    @Inject
    IParticipantManager participantManager;
    @Inject
    Provider<LobbyConfiguration> lobbyConfigurationProvider;
    @Inject
    Provider<TeamConfiguration> teamConfigurationProvider;
    @Inject
    PlayerRetriever playerRetriever;
    @Inject
    BukkitScheduler scheduler;
    @Inject
    Provider<TeamManager> teamManagerProvider;
    @Inject
    Broadcaster broadcaster;
    @Inject
    ICoreActions coreActions;
    @Inject
    Game game;

    /**
     * Set by startCountdown and cleared by finishCountdown; the zero-delay path never sets it.
     */
    private boolean countdownRunning;

    @EventHandler
    public void onInitiateGame(InitiateGameEvent event) {
        val initiator = event.getInitiator();
        // Read through the provider on every request, so changes to the saved settings apply. The
        // value is in seconds, as the countdown text shows.
        val delay = lobbyConfigurationProvider.get().startDelay();
        val currentState = coreActions.getGameState();

        // A SERVER initiator gets the refusal sent using the admin permission path. Any other
        // initiator must carry a player, because requireNonNull throws otherwise.
        if (currentState != GameState.PREPARED) {
            if (event.getInitiatorType().equals(InitiateGameEvent.Initiator.SERVER)) {
                broadcaster.sendWithPrefix(
                        Component.text("Game must be prepared before starting!", ColorPalette.COLOR_RED),
                        Permissions.ADMIN.getPath()
                );
                return;
            }
            SoundLibrary.ABORTED_OR_DENIED.playSound(Objects.requireNonNull(initiator));
            broadcaster.sendWithPrefix(
                    Component.text("Game must be prepared before starting!", ColorPalette.COLOR_RED),
                    initiator
            );
            return;
        }

        // Checked after the state test, so a repeat request during a countdown is ignored
        // silently, with no sound and no stat reset.
        if (countdownRunning) {
            return;
        }

        if (event.getInitiatorType().equals(InitiateGameEvent.Initiator.PLAYER))
            SoundLibrary.INPUT_ACCEPTED.playSound(Objects.requireNonNull(initiator));
        playerStatsResetter.resetCompetitiveStatsForAllPlayers(participantManager.getAllParticipants());
        assignTeamsIfEnabled();

        if (delay > 0) {
            startCountdown(initiator, delay);
        } else {
            // With no delay, the start is deferred to the next tick through the scheduler rather
            // than run inside this event handler.
            scheduler.runTask(SillyCore.getInstance(), game::start);
        }
    }

    @EventHandler
    public void onStartGame(StartGameEvent event) {

    }

    @EventHandler
    public void onGamePrepared(PreparedGameEvent event) {
        broadcaster.sendWithPrefix(Component.text("Game prepared!", ColorPalette.COLOR_GREEN), Permissions.ADMIN.getPath());
    }

    private void assignTeamsIfEnabled() {
        if (teamConfigurationProvider.get().teamsEnabled()) {
            // The team count follows the saved settings even when they changed after the last join.
            teamManagerProvider.get().adjustTeamAmount();
            teamManagerProvider.get().assignParticipantsWithoutTeam();
        }
    }

    /**
     * The timer first fires 20 ticks after scheduling and then every 20 ticks. Each run either
     * decrements the count or, once it has reached zero, finishes. With delay 3, the runs take the
     * count 3→2→1→0 and the fourth run starts the game, about four seconds after the request.
     */
    private void startCountdown(@Nullable Player initiatingPlayer, int delay) {
        countdownRunning = true;
        SillyCore.countDown = delay;
        val bar = createCountdownBar(delay);

        val players = playerRetriever.retrieveOnlinePlayers();
        players.forEach(bar::addViewer);

        scheduler.runTaskTimer(SillyCore.getInstance(), task -> {
            if (SillyCore.countDown <= 0) {
                finishCountdown(initiatingPlayer, bar);
                task.cancel();
                return;
            }
            updateCountdown(bar, delay);
        }, 20, 20);
    }

    private BossBar createCountdownBar(int delay) {
        return BossBar.bossBar(
                Component.text("Game starts in " + delay + " seconds"),
                1.0f,
                BossBar.Color.YELLOW,
                BossBar.Overlay.PROGRESS
        );
    }

    /**
     * Progress after each decrement is 1 - remaining/initialDelay; with delay 4 that gives 0.25,
     * 0.5, 0.75 and 1.0. initialDelay is above zero here because startCountdown runs only when
     * delay > 0. Click sounds play at 3, 2 and 1 remaining, and the accept sound plays when the
     * count reaches 0.
     */
    private void updateCountdown(BossBar bar, int initialDelay) {
        SillyCore.countDown--;
        bar.name(Component.text("Game starts in " + SillyCore.countDown + " seconds"));
        bar.progress(1.0f - (float) SillyCore.countDown / initialDelay);

        if (SillyCore.countDown <= 3 && SillyCore.countDown > 0) {
            playerRetriever.retrieveOnlinePlayers().forEach(SoundLibrary.INVENTORY_CLICK::playSound);
        } else if (SillyCore.countDown == 0) {
            playerRetriever.retrieveOnlinePlayers().forEach(SoundLibrary.INPUT_ACCEPTED::playSound);
        }
    }

    /**
     * Viewers are removed from the players online now, who may differ from those added at the
     * start. The game is started directly from the timer task, which runs on the main thread.
     */
    private void finishCountdown(@Nullable Player initiatingPlayer, BossBar bar) {
        countdownRunning = false;
        playerRetriever.retrieveOnlinePlayers().forEach(bar::removeViewer);

        if (initiatingPlayer != null) {
            broadcaster.sendWithPrefix(
                    Component.text("Game starts now", ColorPalette.COLOR_GREEN),
                    initiatingPlayer
            );
        }

        game.start();
    }
}
