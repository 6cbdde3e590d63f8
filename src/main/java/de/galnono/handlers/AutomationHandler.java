/*
 * Runs the automatic lobby countdown from participant join and leave events and from reloads. The
 * configured player thresholds decide whether to show a waiting boss bar, start a repeating
 * countdown task or stop it. Each tick, the task works out the remaining time from a shared start
 * time and the delay that fits the current player count, then updates the boss bar. When time runs
 * out it hides the bar and asks the game preparer to prepare the game, publishing a
 * server-initiated start event on success. The timer task, start time and reset counter are shared
 * by all methods, and a non-null timerTask marks a running countdown.
 */
package de.galnono.handlers;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.events.game.InitiateGameEvent;
import de.galnono.api.events.game.players.ParticipantJoinedGameEvent;
import de.galnono.api.events.game.players.ParticipantLeftGameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.config.AutomationData;
import de.galnono.config.LobbyConfiguration;
import de.galnono.constants.Permissions;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IGamePreparer;

import java.time.Duration;
import java.time.LocalDateTime;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

@Singleton
public class AutomationHandler implements Listener, IReloadable {

    private final Provider<LobbyConfiguration> configurationProvider;
    private final IParticipantManager participantManager;
    private final EventPublisher eventPublisher;
    private final IGamePreparer gamePreparer;
    private final BukkitScheduler scheduler;
    private final Broadcaster broadcaster;
    private final Plugin plugin;
    private final BossBar bossBar;
    private final IGame game;

    /**
     * Non-null only while a countdown is scheduled; stopCountdown cancels and clears it, and
     * several checks read null as meaning no countdown.
     */
    private BukkitTask timerTask;
    /**
     * Set only when a countdown starts or restarts, so switching between the slow and fast delay
     * keeps the seconds already elapsed. Example: with a 60s slow and 10s fast delay, reaching the
     * fast threshold after 15s gives 10 - 15 = -5, so the game starts on the next tick.
     */
    private LocalDateTime startTime;
    /**
     * Counts restarts of a running countdown; a fresh countdown sets it back to zero.
     */
    private int currentResets = 0;

    @Inject
    public AutomationHandler(Provider<LobbyConfiguration> configurationProvider, IParticipantManager participantManager,
                             EventPublisher eventPublisher, IGamePreparer gamePreparer, BukkitScheduler scheduler,
                             Broadcaster broadcaster, Plugin plugin, IGame game) {
        // The bar starts hidden; joining players are added as viewers but see it only once
        // refreshBossBar or applyNewTime makes it visible.
        this.bossBar = Bukkit.createBossBar("Waiting for players...", BarColor.GREEN, BarStyle.SOLID);
        this.bossBar.setVisible(false);
        this.configurationProvider = configurationProvider;
        this.participantManager = participantManager;
        this.eventPublisher = eventPublisher;
        this.gamePreparer = gamePreparer;
        this.broadcaster = broadcaster;
        this.scheduler = scheduler;
        this.plugin = plugin;
        this.game = game;
    }

    @EventHandler
    public void onParticipantJoinedGame(ParticipantJoinedGameEvent event) {
        if (event.getParticipant().getPlayer() != null) {
            bossBar.addPlayer(event.getParticipant().getPlayer());
        }
        // Joins never restart a running countdown; they only start one once the slow threshold is
        // met.
        checkAndApplyAutomation(false);
    }

    @EventHandler
    public void onParticipantLeftGame(ParticipantLeftGameEvent event) {
        if (event.getParticipant().getPlayer() != null) {
            bossBar.removePlayer(event.getParticipant().getPlayer());
        }

        AutomationData automationData = configurationProvider.get().automationData();

        // This path leaves a scheduled task alone; if the game is running, the task ends itself on
        // its next tick.
        if (!automationData.enabled() || game.isRunning()) {
            bossBar.setVisible(false);
            return;
        }

        int currentPlayers = participantManager.getAllParticipants().size();

        // Below the slow threshold the abort message is sent only if a countdown was running; the
        // bar then returns to the waiting display.
        if (currentPlayers < automationData.slowCountdownPlayerThreshold()) {
            if (timerTask != null) {
                broadcaster.broadcast(Component.text("Start aborted! Not enough players to begin.", ColorPalette.COLOR_RED));
                stopCountdown();
            }
            refreshBossBar();
        } else if (currentPlayers < automationData.fastCountdownPlayerThreshold()) {
            applyNewTime(automationData.resetOnLeave());
        }
    }

    private void checkAndApplyAutomation(boolean isReset) {
        AutomationData automationData = configurationProvider.get().automationData();
        if (!automationData.enabled() || game.isRunning()) {
            bossBar.setVisible(false);
            stopCountdown();
            return;
        }
        // With isReset false, applyNewTime leaves an existing countdown untouched, so repeated
        // calls do not restart it.
        if (automationData.slowCountdownPlayerThreshold() <= participantManager.getAllParticipants().size()) {
            applyNewTime(isReset);
        } else {
            refreshBossBar();
        }
    }

    private void refreshBossBar() {
        AutomationData automationData = configurationProvider.get().automationData();
        if (!automationData.enabled() || game.isRunning()) {
            bossBar.setVisible(false);
            return;
        }
        bossBar.setVisible(true);
        // While a countdown runs, the task owns the title, color and progress, so only visibility
        // is set here.
        if (timerTask == null) {
            int currentPlayers = participantManager.getAllParticipants().size();
            int threshold = automationData.slowCountdownPlayerThreshold();

            bossBar.setTitle("⏳ Waiting for players... (" + currentPlayers + "/" + threshold + ")");
            bossBar.setColor(BarColor.GREEN);
            bossBar.setProgress(1.0); // Volle Leiste
        }
    }

    private void applyNewTime(boolean allowReset) {
        AutomationData automationData = configurationProvider.get().automationData();

        if (timerTask != null) {
            // A running countdown restarts only when resets are allowed and the count is below
            // maxTimerResets, where -1 means unlimited. Example: with a cap of 2, counts 0 and 1
            // allow restarts and later attempts are ignored.
            if (!allowReset) return;
            int maxResets = automationData.maxTimerResets();
            if (maxResets != -1 && currentResets >= maxResets) return;

            stopCountdown();
            currentResets++;
        } else {
            // A fresh countdown starts its reset count from zero.
            currentResets = 0;
        }

        startTime = LocalDateTime.now();
        bossBar.setVisible(true);
        bossBar.setColor(BarColor.GREEN);

        createTimerTask(automationData);
    }

    private void createTimerTask(AutomationData automationData) {
        // Runs every 20 ticks, starting at once; it uses the automationData read when this
        // countdown was created, not later configuration.
        timerTask = scheduler.runTaskTimer(plugin, () -> {
            // A game started meanwhile (from the main menu) ends the countdown, as in
            // checkAndApplyAutomation.
            if (game.isRunning()) {
                bossBar.setVisible(false);
                stopCountdown();
                return;
            }
            int currentPlayers = participantManager.getAllParticipants().size();

            if (currentPlayers < automationData.slowCountdownPlayerThreshold()) {
                broadcaster.broadcast(Component.text("Start aborted! Not enough players to begin.", ColorPalette.COLOR_RED));
                stopCountdown();
                refreshBossBar();
                return;
            }

            boolean hasReachedMax = currentPlayers >= automationData.fastCountdownPlayerThreshold();
            // The delay is chosen anew on each tick from the current count, so joins and leaves
            // switch between the fast and slow delay mid-countdown.
            int totalSecondsNeeded = hasReachedMax ? automationData.startDelayOnReachedMax() : automationData.startDelayOnReachedMin();

            LocalDateTime now = LocalDateTime.now();
            long elapsedSeconds = Duration.between(startTime, now).toSeconds();
            long timeRemaining = totalSecondsNeeded - elapsedSeconds;

            // This also covers a zero delay, which starts the game at once and so never reaches
            // the division below.
            if (timeRemaining <= 0) {
                // The bar loses all its viewers here; later joins or a reload add players again.
                cancelTimer();
                initiateGameStart();
                return;
            }

            // Example: a 30s delay with 12s elapsed gives 18 remaining and progress 0.6; the clamp
            // keeps the value within the 0 to 1 range a boss bar accepts.
            double progress = (double) timeRemaining / totalSecondsNeeded;
            bossBar.setProgress(Math.clamp(progress, 0.0, 1.0));
            bossBar.setTitle("Game starts in: " + timeRemaining + "s");

            // Above 15 seconds the bar keeps its last color, which is green after a start or
            // restart.
            if (timeRemaining <= 5) {
                bossBar.setColor(BarColor.RED);
            } else if (timeRemaining <= 15) {
                bossBar.setColor(BarColor.YELLOW);
            }

        }, 0, 20);
    }

    private void initiateGameStart() {
        // Preparation reports back through the returned future, so this method returns before the
        // game is prepared.
        gamePreparer.prepareGame().thenAccept(success -> {
            if (!success) {
                // The console hint goes only to holders of the admin permission, while every
                // player gets the general message.
                broadcaster.sendWithPrefix(Component.text("Failed to prepare the game. Please check the console.", ColorPalette.COLOR_RED), Permissions.ADMIN.getPath());
                broadcaster.broadcast(Component.text("A fatal error occurred during startup. Please contact an administrator.", ColorPalette.COLOR_RED));
                return;
            }
            // The start event is published only when preparation succeeds; on failure admins and
            // players are told instead.
            eventPublisher.publish(new InitiateGameEvent(game, InitiateGameEvent.Initiator.SERVER, null));
        });
    }

    /**
     * Does nothing when no countdown is scheduled, so callers can invoke it unconditionally.
     */
    private void stopCountdown() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Besides stopping the task, this resets the bar to its initial hidden waiting state without
     * viewers.
     */
    private void cancelTimer() {
        bossBar.setVisible(false);
        bossBar.removeAll();
        bossBar.setTitle("Waiting for players...");
        bossBar.setColor(BarColor.GREEN);
        stopCountdown();
    }

    @Override
    public void reload() {
        // Rebuilds state from the current participants: every online participant becomes a viewer
        // again, then automation is re-evaluated against the configuration as it now reads.
        stopCountdown();
        currentResets = 0;
        bossBar.removeAll();
        participantManager.getAllParticipants().forEach(p -> {
            if (p.getPlayer() != null) bossBar.addPlayer(p.getPlayer());
        });
        checkAndApplyAutomation(false);
    }

    @Override
    public int getPriority() {
        return 300;
    }
}
