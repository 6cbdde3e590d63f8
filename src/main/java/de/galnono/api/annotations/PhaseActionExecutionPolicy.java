/*
 * Runtime-readable annotation, allowed only on types, that declares whether an action allows one
 * instance or several.
 */
package de.galnono.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PhaseActionExecutionPolicy {
    PhaseActionExecution value();
}
