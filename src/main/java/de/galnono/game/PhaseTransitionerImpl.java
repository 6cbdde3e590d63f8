/*
 * Moves the game through a queue of configured phases. begin loads the queue and starts the first
 * phase. tick counts the current phase down and advances it when too few participants remain or
 * its timer runs out, and skipPhase forces an advance. Every advance goes through
 * handleTransition, which polls the next phase, notifies actions, publishes a transition event,
 * swaps event rules from the old phase to the new one, moves the world border and refreshes the
 * scoreboard. An empty queue stops the game, and reset clears the queue and ends the current
 * phase's rules and actions in a scheduled task.
 */
package de.galnono.game;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.core.config.Phase;
import de.galnono.api.events.game.phase.GamePhaseTransitionEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.phases.IGamePhase;
import de.galnono.api.game.phases.NextGamePhaseReason;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.managers.ActionPresence;
import de.galnono.api.managers.PhaseActionEndContext;
import de.galnono.game.phases.GamePhase;
import de.galnono.game.scoreboard.IGameScoreboardManager;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IEventRulesManager;
import de.galnono.guice.interfaces.WorldRetriever;

import java.util.LinkedList;
import java.util.Queue;

import org.bukkit.World;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@Singleton
public class PhaseTransitionerImpl implements PhaseTransitioner {
    private final WorldRetriever worldRetriever;
    private final IEventRulesManager eventRulesManager;
    private final IGameScoreboardManager scoreboardManager;
    private final EventPublisher eventPublisher;
    private final PhaseTransitionNotifier transitionNotifier;
    private final ICoreActions coreActions;
    private final ISillyCore sillyCore;
    private final Provider<IGame> gameProvider;
    private final PhaseLoader phaseLoader;
    /**
     * Consumed head-first by poll in handleTransition and replaced as a whole by begin.
     */
    private Queue<GamePhase> phases = new LinkedList<>();
    /**
     * Null before begin, after reset and after the last phase has been polled; tick does nothing
     * while it is null.
     */
    private GamePhase currentPhaseSchedule;
    private final IParticipantManager participantManager;
    private final BukkitScheduler scheduler;
    private final Logger logger;

    @Inject
    public PhaseTransitionerImpl(
            WorldRetriever worldRetriever,
            IEventRulesManager eventRulesManager,
            IGameScoreboardManager scoreboardManager,
            EventPublisher eventPublisher,
            PhaseTransitionNotifier transitionNotifier,
            ICoreActions coreActions,
            ISillyCore sillyCore,
            Provider<IGame> gameProvider,
            PhaseLoader phaseLoader,
            IParticipantManager participantManager,
            BukkitScheduler scheduler,
            Logger logger
    ) {
        this.worldRetriever = worldRetriever;
        this.eventRulesManager = eventRulesManager;
        this.scoreboardManager = scoreboardManager;
        this.eventPublisher = eventPublisher;
        this.transitionNotifier = transitionNotifier;
        this.coreActions = coreActions;
        this.sillyCore = sillyCore;
        this.gameProvider = gameProvider;
        this.phaseLoader = phaseLoader;
        this.participantManager = participantManager;
        this.scheduler = scheduler;
        this.logger = logger;
    }

    @Override
    public void begin() {
        // Any phase that is still current becomes the old phase of this first transition, so its
        // event rules are removed when the new ones are applied.
        this.phases = phaseLoader.loadPhases();
        handleTransition(NextGamePhaseReason.FIRST_PHASE);
    }

    @Override
    public void tick() {
        if (currentPhaseSchedule == null) return;
        // The countdown drops before the checks, so a phase with a duration of 1 goes from 1 to 0
        // and ends with TIME_RAN_OUT on its first tick.
        currentPhaseSchedule.tick();

        int minPlayers = currentPhaseSchedule.getPhaseDto().minPlayers();
        // A minPlayers of zero or less disables the check; only participants who are not
        // disqualified count. The player-count check runs before the timer check, so only one
        // transition happens per tick.
        if (minPlayers > 0 && this.participantManager.getRemainingParticipants().size() < minPlayers) {
            handleTransition(NextGamePhaseReason.PLAYER_COUNT);
            return;
        }

        // A duration of zero or less never ends by time, even though the countdown sits at 0; such
        // a phase ends only through the player-count check or skipPhase.
        if (currentPhaseSchedule.remainingTime() <= 0 && currentPhaseSchedule.getPhaseDto().duration() > 0) {
            handleTransition(NextGamePhaseReason.TIME_RAN_OUT);
        }
    }

    @Override
    public void skipPhase() {
        // Skipping the last phase polls null from the queue and therefore stops the game.
        handleTransition(NextGamePhaseReason.SKIP);
    }

    @Override
    @Nullable
    public IGamePhase getCurrentPhaseSchedule() {
        return currentPhaseSchedule;
    }

    @Override
    public void reset() {
        // The task runs later, so the phase is captured before the field is cleared
        GamePhase phaseToEnd = currentPhaseSchedule;
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            if (phaseToEnd != null) {
                phaseToEnd.getPhaseDto().eventRules().forEach(r -> eventRulesManager.removeRule(r, sillyCore.getPlugin()));
                phaseToEnd.actions().forEach(a -> a.endExecution(new PhaseActionEndContext(ActionPresence.NOT_PRESENT)));
            }
        });
        // The queue and the current phase are cleared at once, while removing the rules and ending
        // the actions happen later inside the scheduled task.
        phases.clear();
        this.currentPhaseSchedule = null;
        scoreboardManager.updateScoreboardSettings();
    }

    private void handleTransition(@NotNull NextGamePhaseReason reason) {
        // The field is set before notifying and publishing, so getCurrentPhaseSchedule already
        // returns the new phase inside the notifier and event listeners.
        GamePhase oldPhase = currentPhaseSchedule;
        GamePhase newPhase = phases.poll();
        this.currentPhaseSchedule = newPhase;
        // The notifier receives both phases, and the new one is null when the queue has run out.
        transitionNotifier.notifyActionsOnPhaseChange(oldPhase, newPhase);

        // At the end of the queue the game is stopped and the old rules are removed; no transition
        // event is published and the border and scoreboard are left unchanged.
        if (newPhase == null) {
            logger.info("All phases completed!");
            coreActions.stopGame();
            if (oldPhase != null)
                oldPhase.getPhaseDto().eventRules().forEach(r -> eventRulesManager.removeRule(r, sillyCore.getPlugin()));
            return;
        }

        try {
            Phase oldPhaseDto = oldPhase != null ? oldPhase.getPhaseDto() : null;
            // The publish result is not checked, so this event cannot veto the transition; the old
            // phase DTO is null for the first phase.
            eventPublisher.publish(new GamePhaseTransitionEvent(gameProvider.get(), newPhase.getPhaseDto(), oldPhaseDto, reason));
        } catch (Exception e) {
            // A failing listener is logged and swallowed, so rules, border and scoreboard still
            // switch to the new phase.
            logger.error("Error during phase transition event", e);
        }

        applyRules(oldPhase, newPhase);
        updateWorldBorder(newPhase);
        scoreboardManager.updateScoreboardSettings();
    }

    private void applyRules(@Nullable IGamePhase oldPhase, @NotNull IGamePhase newPhase) {
        // Old rules are removed before new ones are applied, so a rule listed in both phases is
        // removed and then applied again.
        if (oldPhase != null)
            oldPhase.getPhaseDto().eventRules().forEach(r -> eventRulesManager.removeRule(r, sillyCore.getPlugin()));
        newPhase.getPhaseDto().eventRules().forEach(rule -> eventRulesManager.applyRule(rule, sillyCore.getPlugin()));
    }

    private void updateWorldBorder(@NotNull IGamePhase schedule) {
        World world = worldRetriever.getEntryWorld();
        // Without an entry world, or with a target size of 0, the border is left as it is.
        if (world == null) return;
        int borderTargetSize = schedule.getPhaseDto().targetBorderSize();
        if (borderTargetSize == 0) return;
        // The target is a radius and the border size a diameter, hence times two. The border
        // shrinks or grows over the phase duration; for example, a duration of 300 moves it over
        // 300 seconds.
        world.getWorldBorder().setSize(borderTargetSize * 2d, schedule.getPhaseDto().duration());
    }
}
