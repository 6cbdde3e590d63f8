/*
 * Container that the compiler uses when FallbackOverride is repeated on a single method.
 */
package de.galnono.api.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FallbackOverrides {
    FallbackOverride[] value();
}
