/*
 * Checks configured game phases against the defined phase actions. On reload it collects every
 * defined action info into a set and logs an error for each phase entry not found there, without
 * changing any configuration. phasesDependingOnAction lists the names of the phases whose action
 * list contains a given action.
 */
package de.galnono;

import com.google.inject.Inject;

import de.galnono.api.IReloadable;
import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.config.phases.PhaseActionConfigManager;
import de.galnono.config.phases.PhaseConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;

public class PhaseDependencyChecker implements IReloadable {

    private final PhaseActionConfigManager actionConfig;
    private final PhaseConfigManager phaseConfigManager;
    private final Logger logger;

    @Inject
    public PhaseDependencyChecker(PhaseConfigManager phaseConfigManager, PhaseActionConfigManager actionConfig, Logger logger) {
        this.phaseConfigManager = phaseConfigManager;
        this.actionConfig = actionConfig;
        this.logger = logger;
    }

    public List<String> phasesDependingOnAction(PhaseActionInfo actionInfo) {
        List<Phase> gamePhases = phaseConfigManager.getGamePhases();
        if (gamePhases.isEmpty()) return List.of();
        ArrayList<String> containingPhases = new ArrayList<>();
        for (Phase gamePhase : gamePhases) {
            // Matching uses PhaseActionInfo's equals, the same test the reload check applies
            // through its hash set.
            if (gamePhase.phaseActionInfos().contains(actionInfo)) {
                containingPhases.add(gamePhase.name());
            }
        }
        return containingPhases;
    }


    @Override
    public void reload() {
        List<Phase> phases = phaseConfigManager.getGamePhases();
        // A hash set gives fast lookups for the per-action check below, and duplicate definitions
        // collapse into one entry.
        HashSet<PhaseActionInfo> actions = new HashSet<>(actionConfig.getData().getActionInfos().values());

        if (phases.isEmpty()) return;
        phases.forEach(phase -> {
            List<PhaseActionInfo> phaseActions = phase.phaseActionInfos();
            if (phaseActions.isEmpty()) return;
            phaseActions.forEach(actionInfo -> {
                // The undefined action is only reported; the phase keeps it after this reload.
                if (!actions.contains(actionInfo)) {
                    logger.error("Phase '{}' contains action '{}' from plugin '{}', which is not defined in the action config! Please remove or replace this action to avoid errors.",
                            phase.name(), actionInfo.actionId(), actionInfo.pluginName());
                }
            });
        });
    }

    @Override
    public int getPriority() {
        return 50;
    }
}
