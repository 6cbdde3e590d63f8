package de.galnono.api.managers;

/**
 * Represents the context for a phase action during the beginning of its execution.
 * This record is used to indicate whether the phase action was present in the previous phase.
 * <p>
 * The presence information is crucial for determining the appropriate logic to
 * execute for the phase action during phase transitions.
 */
public record PhaseActionBeginContext(ActionPresence presenceInPreviousPhase) {
}
