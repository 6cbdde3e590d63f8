package de.galnono.api.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionComparatorTest {

    @Test
    void onlyAStrictlyNewerCandidateCounts() {
        assertTrue(VersionComparator.isNewer("1.0", "1.0.1"));
        assertTrue(VersionComparator.isNewer("1.9", "1.10"));
        assertFalse(VersionComparator.isNewer("1.0", "1.0.0"));
        assertFalse(VersionComparator.isNewer("1.2", "1.1.9"));
    }

    @Test
    void suffixesAreIgnoredAndOddInputDoesNotThrow() {
        assertFalse(VersionComparator.isNewer("1.2-SNAPSHOT", "1.2"));
        assertTrue(VersionComparator.isNewer("1.2-SNAPSHOT", "1.3-SNAPSHOT"));
        assertFalse(VersionComparator.isNewer("1.0", "garbage"));
        assertTrue(VersionComparator.isNewer(null, "1.0.99999999999999999999"));
    }
}
