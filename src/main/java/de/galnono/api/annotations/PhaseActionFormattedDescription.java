package de.galnono.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection can read the text. No target restriction applies.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PhaseActionFormattedDescription {
    /**
     * Returns the formatted description of the action.
     *
     * @return The formatted description of the action.
     */
    String value();
}
