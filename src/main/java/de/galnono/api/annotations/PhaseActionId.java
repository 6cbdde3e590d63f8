package de.galnono.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime for reflective lookup. The annotation itself does not enforce uniqueness.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PhaseActionId {
    /**
     * Returns the unique id of the action.
     *
     * @return The unique id of the action.
     */
    String value();
}
