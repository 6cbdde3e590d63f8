package de.galnono.api.annotations;

/**
 * Value of PhaseActionExecutionPolicy; says whether an action may appear more than once.
 */
public enum PhaseActionExecution {
    /**
     * Only one instance of this action is allowed.
     */
    SINGLE_INSTANCE,
    /**
     * Multiple instances of this action are allowed.
     */
    MULTIPLE_INSTANCES
}
