/*
 * IS_INTEGER is true only for text Integer.parseInt accepts, so null, blank and overflowing input
 * give false.
 */
package de.galnono.constants;

import java.util.function.Predicate;

public class ValidationPredicates {
    public static final Predicate<String> IS_INTEGER = text -> {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    };
}
