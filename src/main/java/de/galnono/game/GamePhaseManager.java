/*
 * Builds the game's phase queue from configuration and drives the running phase forward. initiate
 * resolves each configured action through the owning plugin, the action registry and the action
 * config manager, then queues a GamePhase per entry. The PhaseTransitioner moves between phases
 * and is obtained lazily through a Provider for begin, skips, too few players and expired time.
 * tick counts down remainingTime, and setCurrentPhaseSchedule resets it whenever a new phase
 * becomes current. reset clears the queue immediately but defers the ended phase's rule removal
 * and action shutdown to a scheduled task.
 */
package de.galnono.game;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.IResettable;
import de.galnono.api.core.config.PhaseDto;
import de.galnono.api.game.phases.IGamePhase;
import de.galnono.api.game.phases.NextGamePhaseReason;
import de.galnono.api.game.players.IParticipatorManager;
import de.galnono.api.managers.ActionPresence;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionEndContext;
import de.galnono.config.phases.PhaseConfig;
import de.galnono.game.phases.GamePhase;
import de.galnono.game.scoreboard.IGameScoreboardManager;
import de.galnono.guice.interfaces.IEventRulesManager;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@Singleton
public class GamePhaseManager implements IResettable {

    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;
    private final IGameScoreboardManager scoreboardManager;
    private final IParticipatorManager pManager;
    private final BukkitScheduler scheduler;
    private final PhaseActionRegistry phaseActionRegistry;
    private final PhaseConfig phaseConfig;
    private final IEventRulesManager eventRulesManager;
    private final Provider<PhaseTransitioner> transitionerProvider;
    private final ISillyCore sillyCore;
    private final Logger logger;

    /**
     * Phases loaded from the configuration, queued for the game
     */
    private final Queue<GamePhase> phases = new LinkedList<>();
    /**
     * The phase that is currently running
     */
    private GamePhase currentPhaseSchedule;

    /**
     * Counted in calls to tick: set from the phase's total duration and lowered by one per tick
     * until it reaches zero.
     */
    private long remainingTime = 0;

    // <editor-fold desc="Constructor">
    @Inject
    public GamePhaseManager(IEventRulesManager eventRulesManager, IGameScoreboardManager scoreboardManager, ConfigurablePhaseActionDataManager configurablePhaseActionDataManager, BukkitScheduler scheduler, PhaseActionRegistry phaseActionRegistry, PhaseConfig phaseConfig, Logger logger, Provider<PhaseTransitioner> transitionerProvider, IParticipatorManager pManager, ISillyCore sillyCore) {
        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
        this.phaseActionRegistry = phaseActionRegistry;
        this.transitionerProvider = transitionerProvider;
        this.eventRulesManager = eventRulesManager;
        this.scoreboardManager = scoreboardManager;
        this.phaseConfig = phaseConfig;
        this.sillyCore = sillyCore;
        this.scheduler = scheduler;
        this.pManager = pManager;
        this.logger = logger;
    }
    // </editor-fold>

    public boolean initiate() {
        // With no configured phases nothing is queued and false tells the caller the game cannot
        // start.
        List<PhaseDto> phases = phaseConfig.getGamePhases();
        if (phases.isEmpty()) return false;

        // Appends to the existing queue without clearing it, so only reset empties phases queued
        // by an earlier call.
        phases.forEach(phase -> {
            ArrayList<PhaseAction> phaseActions = new ArrayList<>();
            phase.phaseActionInfos().forEach(phaseActionInfo -> {
                // The plugin is looked up by name; returning inside the lambda skips only this
                // action, and the phase is still built from the rest.
                Plugin actionPlugin = Bukkit.getPluginManager().getPlugin(phaseActionInfo.pluginName());
                String actionId = phaseActionInfo.actionId();
                String actionVariation = phaseActionInfo.actionVariation();
                if (actionPlugin == null) {
                    logger.error("Could not find plugin for {}", phaseActionInfo);
                    return;
                }
                PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(actionPlugin, actionId);
                if (registryEntry == null) {
                    logger.error("Could not find action registry entry for {}", phaseActionInfo);
                    return;
                }
                Object actionConfig = configurablePhaseActionDataManager.getActionConfig(actionPlugin, actionId, actionVariation, registryEntry.configClass());
                // A null config is accepted only for actions whose registry entry declares no
                // config class.
                if (actionConfig == null && registryEntry.configClass() != null) {
                    logger.error("Could not find action config for {}", phaseActionInfo);
                    return;
                }
                // The factory result is cast to PhaseAction, so a factory that returns another
                // type fails here with a ClassCastException.
                PhaseAction phaseAction = (PhaseAction) registryEntry.factory().apply(actionConfig);
                phaseActions.add(phaseAction);
            });
            // The phase is queued even when every action was skipped, leaving it with an empty
            // action list.
            GamePhase gamePhase = new GamePhase(phase.name(), phaseActions, phase);
            this.phases.add(gamePhase);
        });
        return true;
    }

    public boolean isEmpty() {
        return phases.isEmpty();
    }

    public @Nullable IGamePhase getCurrentPhaseSchedule() {
        return currentPhaseSchedule;
    }

    // <editor-fold desc="Actions">
    public void begin() {
        // The transitioner decides which phase becomes current; this manager only supplies the
        // reason.
        transitionerProvider.get().transitionToNextPhase(NextGamePhaseReason.FIRST_PHASE);
    }


    public void tick() {
        // Counting down happens before the checks, so a phase set to 3 times out on the third tick
        // after it starts.
        if (remainingTime > 0) {
            remainingTime--;
        }

        if (currentPhaseSchedule == null) return;

        int minPlayers = currentPhaseSchedule.getPhaseDto().minPlayers();
        // Counts all participators, disqualified ones included, against the phase's minimum; a
        // minimum of zero or less turns the check off.
        if (minPlayers > 0 && pManager.getAllParticipators().size() < minPlayers) {
            transitionerProvider.get().transitionToNextPhase(NextGamePhaseReason.PLAYER_COUNT);
        }

        // A phase with a total duration of zero or less never times out and ends only through a
        // skip or the player check. Both checks can fire on the same tick, which asks for two
        // transitions.
        if (remainingTime <= 0 && currentPhaseSchedule.totalDuration() > 0) {
            transitionerProvider.get().transitionToNextPhase(NextGamePhaseReason.TIME_RAN_OUT);
        }
    }

    @Override
    public void reset() {
        // The cleanup runs later, so keep the phase that is being ended
        GamePhase endedPhase = currentPhaseSchedule;
        // Runs on a later server tick; until then the ended phase's event rules stay registered
        // and its actions keep running.
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            if (endedPhase != null) {
                endedPhase.getPhaseDto().eventRules().forEach(r -> eventRulesManager.removeRule(r, sillyCore.getPlugin()));
                endedPhase.actions().forEach(a -> a.endExecution(new PhaseActionEndContext(ActionPresence.NOT_PRESENT)));
            }
        });
        phases.clear();
        currentPhaseSchedule = null;
        // Called after the field is cleared, so the scoreboard sees no current phase.
        scoreboardManager.updateScoreboardSettings();
    }

    public void skipPhase() {
        transitionerProvider.get().transitionToNextPhase(NextGamePhaseReason.SKIP);
    }
    // </editor-fold>

    // <editor-fold desc="Getters">
    public long getRemainingTime() {
        return remainingTime;
    }

    public Queue<GamePhase> getPhasesQueue() {
        // Hands out the internal queue itself, so a caller that polls or adds to it changes this
        // manager's phase order.
        return phases;
    }
    // </editor-fold>

    public void setCurrentPhaseSchedule(@NotNull GamePhase newSchedule) {
        // Each new phase restarts the countdown from its own total duration, dropping any time
        // left from the previous one.
        this.currentPhaseSchedule = newSchedule;
        this.remainingTime = currentPhaseSchedule.totalDuration();
    }
}
