/*
 * Marks a field with a description string that is retained at runtime, so reflection can read it.
 */
package de.galnono.api.annotations.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GuiDescription {
    String value();
}
