/*
 * Tells phase actions that a phase switch is happening: every old action is ended first, then
 * every new action is begun. Presence is matched by runtime class. For example, with old [A, B]
 * and next [B, C], A ends NOT_PRESENT, B ends PRESENT, B begins PRESENT and C begins NOT_PRESENT.
 */
package de.galnono.game;

import de.galnono.api.game.phases.IGamePhase;
import de.galnono.api.managers.ActionPresence;
import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PhaseTransitionNotifierImpl implements PhaseTransitionNotifier {

    @Override
    public void notifyActionsOnPhaseChange(@Nullable IGamePhase oldSchedule, @Nullable IGamePhase nextSchedule) {
        // A null schedule is treated as having no actions, which covers the first phase and the
        // end of the game.
        List<PhaseAction> oldActions = oldSchedule != null ? oldSchedule.actions() : Collections.emptyList();
        List<PhaseAction> nextActions = nextSchedule != null ? nextSchedule.actions() : Collections.emptyList();

        for (PhaseAction oldAction : oldActions) {
            // Comparing classes means two instances of the same action type count as the same
            // action, even when their configs differ.
            boolean staysPresent = nextActions.stream().anyMatch(n -> n.getClass().equals(oldAction.getClass()));
            oldAction.endExecution(new PhaseActionEndContext(staysPresent ? ActionPresence.PRESENT : ActionPresence.NOT_PRESENT));
        }

        for (PhaseAction nextAction : nextActions) {
            boolean wasPresent = oldActions.stream().anyMatch(o -> o.getClass().equals(nextAction.getClass()));
            nextAction.beginExecution(new PhaseActionBeginContext(wasPresent ? ActionPresence.PRESENT : ActionPresence.NOT_PRESENT));
        }
    }
}
