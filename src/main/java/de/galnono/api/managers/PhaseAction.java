package de.galnono.api.managers;

/**
 * Represents an action that can be executed at specific phases of an object's lifecycle
 * within a controller. Implementations of this interface define the logic to be executed
 * when an action begins or ends during a phase transition.
 */
public interface PhaseAction {

    /**
     * Triggered when the phase action starts execution.
     * This method is invoked at the beginning of the lifecycle of an action within a phase,
     * providing the appropriate context for presence within the current phase.
     *
     * @param context The context of the phase action's presence in the current phase,
     *                encapsulating whether it is present or not present.
     */
    void beginExecution(PhaseActionBeginContext context);

    /**
     * Called when the execution of an action within a phase ends.
     * <p>
     * This method is invoked to handle the ending of an action's presence within its
     * corresponding phase in the lifecycle of an object managed by the controller. The
     * provided {@code PhaseActionEndContext} includes information about whether the action
     * is present or not present in the next phase, which can be used to implement logic
     * for transitioning between phases.
     *
     * @param context The context of the phase action's presence in the next phase,
     *                encapsulating whether the action is present or not present.
     */
    void endExecution(PhaseActionEndContext context);
}
