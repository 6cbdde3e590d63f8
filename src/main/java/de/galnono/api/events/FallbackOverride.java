/*
 * Marks a method as overriding one fallback behaviour. Because it is repeatable, several uses on
 * one method are wrapped in FallbackOverrides.
 */
package de.galnono.api.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(FallbackOverrides.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FallbackOverride {
    FallbackEvents value();
}
