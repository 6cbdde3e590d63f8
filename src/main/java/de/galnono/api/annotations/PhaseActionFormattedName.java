package de.galnono.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection can read the name. No target restriction applies.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PhaseActionFormattedName {
    /**
     * Returns the formatted name of the action.
     *
     * @return The formatted name of the action.
     */
    String value();
}
