package de.galnono.api.managers;

/**
 * Represents the presence or non-presence of a PhaseAction.
 * <p>
 * This enum is used to indicate whether a specific phase action is present or not present
 * in a given phase of a controller.
 */
public enum ActionPresence {

    /**
     * The action also runs in the adjacent phase, so begin/end logic can skip teardown or setup.
     */
    PRESENT,

    NOT_PRESENT
}
