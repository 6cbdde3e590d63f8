/*
 * Turns the Min, Max and Range annotations on a field into validators and matching error messages
 * for text input. resolveBounded reads the annotations in a fixed order and lets each caller
 * supply what to build for a minimum, a maximum or a range. Numeric validators put a parse check
 * in front of the bound, and string validators bound the text length.
 */
package de.galnono;

import de.galnono.api.annotations.predicates.Max;
import de.galnono.api.annotations.predicates.Min;
import de.galnono.api.annotations.predicates.Range;

import java.lang.reflect.Field;
import java.util.function.BiFunction;
import java.util.function.LongFunction;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateResolver {
    public static Predicate<String> resolveIntegerPredicates(Field field) {
        // The integer check runs first, then any bound.
        return resolveLongComparablePredicates(field, PredicateResolver::isValidInteger);
    }

    @Nullable
    public static String resolveIntegerPredicateMessage(Field field) {
        // Integers get no unit suffix, e.g. "Value must be at least 5".
        return PredicateResolver.resolveBoundedMessage(field, "");
    }

    public static Predicate<String> resolveStringPredicates(Field field) {
        Predicate<String> boundedPredicate = resolveBounded(field,
                min -> s -> s.length() >= min,
                max -> s -> s.length() <= max,
                (min, max) -> s -> {
                    int length = s.length();
                    return length >= min && length <= max;
                }
        );
        if (boundedPredicate != null) {
            return boundedPredicate;
        }
        // With no bound annotation, any string is accepted.
        return s -> true;
    }

    @Nullable
    public static String resolveStringPredicateMessage(@Nullable Field field) {
        // A null field yields no message rather than a failure.
        if (field == null) return null;
        return resolveBoundedMessage(field, " characters long");
    }

    @NotNull
    public static Predicate<String> resolveLongPredicates(Field field) {
        return resolveLongComparablePredicates(field, PredicateResolver::isValidLong);
    }

    @NotNull
    public static Predicate<String> resolveShortPredicates(Field field) {
        Predicate<String> integerPredicate = resolveIntegerPredicates(field);
        // The integer predicate applies any bound, and the short parse then limits values to
        // -32768..32767, so 40000 fails even under a Range of 0 to 50000.
        return s -> integerPredicate.test(s) && PredicateResolver.isValidShort(s);
    }

    @NotNull
    private static Predicate<String> resolveLongComparablePredicates(Field field, Predicate<String> fallbackPredicate) {
        // Long.parseLong throws NumberFormatException on non-numeric text. The fallback check runs
        // first and refuses such text for every field type.
        Predicate<String> boundedPredicate = resolveBounded(field,
                min -> s -> Long.parseLong(s) >= min,
                max -> s -> Long.parseLong(s) <= max,
                (min, max) -> s -> {
                    long value = Long.parseLong(s);
                    return value >= min && value <= max;
                }
        );
        // and() short-circuits, so the bound never parses text the fallback has refused; for an
        // int field with Min(1), "abc" stops at the parse check and "0" fails the bound.
        return boundedPredicate != null ? fallbackPredicate.and(boundedPredicate) : fallbackPredicate;
    }

    @Nullable
    private static String resolveBoundedMessage(Field field, String suffix) {
        return resolveBounded(field,
                min -> "Value must be at least " + min + suffix,
                max -> "Value must be at most " + max + suffix,
                (min, max) -> "Value must be between " + min + " and " + max + suffix
        );
    }

    private static boolean isValidInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isValidLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isValidShort(String value) {
        try {
            Short.parseShort(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Nullable
    private static <T> T resolveBounded(Field field,
                                        LongFunction<T> minResolver,
                                        LongFunction<T> maxResolver,
                                        BiFunction<Long, Long, T> rangeResolver) {
        Min min = field.getAnnotation(Min.class);
        if (min != null) {
            // Min wins over Max and Range, so a field carrying both Min and Max is checked only
            // against its minimum.
            return minResolver.apply(min.value());
        }

        Max max = field.getAnnotation(Max.class);
        if (max != null) {
            return maxResolver.apply(max.value());
        }

        Range range = field.getAnnotation(Range.class);
        if (range != null) {
            // Range bounds are widened to long so one comparison type serves every numeric field.
            return rangeResolver.apply((long) range.min(), (long) range.max());
        }

        // Null means no bound annotation, and callers fall back to an unbounded check or no
        // message.
        return null;
    }
}
