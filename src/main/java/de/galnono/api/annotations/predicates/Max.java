package de.galnono.api.annotations.predicates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the maximum Number to be accepted.
 *
 * @see Range
 * @see Min
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Max {
    long value() default Integer.MAX_VALUE;
}
