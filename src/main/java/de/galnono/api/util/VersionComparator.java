package de.galnono.api.util;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * Compares dotted version numbers such as "1.2.10". Missing parts count as 0, so "1.0" equals
 * "1.0.0", and anything from the first character that is neither a digit nor a dot on is ignored,
 * so "1.2-SNAPSHOT" equals "1.2". Never throws.
 */
public class VersionComparator {

    /**
     * True only when candidate is strictly newer than current.
     */
    public static boolean isNewer(String current, String candidate) {
        List<BigInteger> currentParts = parts(current);
        List<BigInteger> candidateParts = parts(candidate);
        // Parts are compared as numbers. For "1.2.10" against "1.10" that is [1,2,10] against
        // [1,10]: at index 1, 10 > 2, so "1.10" is newer.
        for (int i = 0; i < Math.max(currentParts.size(), candidateParts.size()); i++) {
            int comparison = part(candidateParts, i).compareTo(part(currentParts, i));
            if (comparison != 0) return comparison > 0;
        }
        // All parts are equal, so the candidate is not newer.
        return false;
    }

    /**
     * Null or text without a leading number gives all zeros; BigInteger keeps huge parts from
     * overflowing.
     */
    private static List<BigInteger> parts(String version) {
        if (version == null) return List.of();
        // Limit 2 keeps only the text before the first other character: "1.2-SNAPSHOT" gives
        // "1.2".
        String numeric = version.trim().split("[^0-9.]", 2)[0];
        // An empty part counts as 0: "1..3" gives [1,0,3]. split drops trailing empties, so "1.2."
        // gives [1,2].
        return Arrays.stream(numeric.split("\\.")).map(p -> p.isEmpty() ? BigInteger.ZERO : new BigInteger(p)).toList();
    }

    private static BigInteger part(List<BigInteger> parts, int index) {
        return index < parts.size() ? parts.get(index) : BigInteger.ZERO;
    }
}
