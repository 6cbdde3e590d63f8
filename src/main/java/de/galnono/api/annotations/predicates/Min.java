package de.galnono.api.annotations.predicates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the minimum Number to be accepted.
 *
 * @see Range
 * @see Max
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Min {
    long value() default Long.MIN_VALUE;
}
