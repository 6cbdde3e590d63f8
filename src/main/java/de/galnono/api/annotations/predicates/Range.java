package de.galnono.api.annotations.predicates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the minimum and maximum Number to be accepted.
 *
 * @see Min
 * @see Max
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Range {
    /**
     * Bounds are int here, unlike the long values of Min and Max, so a Range cannot describe
     * limits beyond the int range.
     */
    int min() default Integer.MIN_VALUE;
    int max() default Integer.MAX_VALUE;
}
