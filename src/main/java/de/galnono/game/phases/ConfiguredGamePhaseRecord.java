/*
 * Record carrying one phase's configured values: material, name, duration, end condition, start
 * actions, event rules and action infos.
 */
package de.galnono.game.phases;

import de.galnono.api.core.config.EventRule;
import de.galnono.api.game.phases.PhaseActionInfo;

import java.util.List;

public record ConfiguredGamePhaseRecord(
        String material,
        String name,
        int duration,
        String endCondition,
        String phaseStartActions,
        List<EventRule> phaseRules,
        List<PhaseActionInfo> phaseActionInfos) {
}
