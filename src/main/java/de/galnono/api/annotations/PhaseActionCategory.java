/*
 * Runtime-readable annotation that tags an element with one ActionCategory.
 */
package de.galnono.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PhaseActionCategory {
    ActionCategory value();
}
