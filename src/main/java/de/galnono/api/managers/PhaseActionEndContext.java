package de.galnono.api.managers;

/**
 * Represents the context of a phase action during the end phase of its execution.
 * This record encapsulates information about the presence or absence of a corresponding
 * phase action in the next phase of an object's lifecycle.
 * <p>
 * The presence information can be used to determine the transition logic or any
 * additional actions that might be necessary when transitioning between phases.
 */
public record PhaseActionEndContext(ActionPresence presenceInNextPhase) {
}
