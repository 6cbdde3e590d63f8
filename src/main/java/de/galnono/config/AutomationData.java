/*
 * Immutable automation settings read from JSON. The compact constructor replaces missing or
 * out-of-range values with defaults, so every instance, including copies made by the Lombok
 * withers, carries usable values.
 */
package de.galnono.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.With;

/*
Automation Settings; the default values are embedded in the code
 */
@With
public record AutomationData(
        @JsonProperty("enabled") Boolean enabled,
        @JsonProperty("players-threshold-countdown-slow") int slowCountdownPlayerThreshold,
        @JsonProperty("players-threshold-countdown-fast") int fastCountdownPlayerThreshold,
        @JsonProperty("delay-slow-start") int startDelayOnReachedMin,
        @JsonProperty("delay-fast-start") int startDelayOnReachedMax,
        @JsonProperty("reset-on-join") Boolean resetOnJoin,
        @JsonProperty("reset-on-leave") Boolean resetOnLeave,
        @JsonProperty("max-timer-resets") Integer maxTimerResets,
        @JsonProperty("version") int version
) {

    /**
     * Created through the eight-argument constructor, so DEFAULT gets version 1.
     */
    public static final AutomationData DEFAULT = new AutomationData(true, 2, 4, 60, 15, true, true, 10);

    // Constructor for creating instances with version 1
    public AutomationData(Boolean enabled, int slowCountdownPlayerThreshold, int fastCountdownPlayerThreshold,
                          int startDelayOnReachedMin, int startDelayOnReachedMax, Boolean resetOnJoin, Boolean resetOnLeave, Integer maxTimerResets) {

        // JSON without a version still goes through the canonical constructor, where the primitive
        // int arrives as 0; only this shortcut stamps version 1.
        this(enabled, slowCountdownPlayerThreshold, fastCountdownPlayerThreshold,
                startDelayOnReachedMin, startDelayOnReachedMax, resetOnJoin, resetOnLeave, maxTimerResets, 1);
    }

    // Compact constructor to enforce some validation rules
    public AutomationData {
        if (enabled == null) {
            enabled = true;
        }
        if (resetOnJoin == null) {
            resetOnJoin = true;
        }
        if (resetOnLeave == null) {
            resetOnLeave = true;
        }
        if (maxTimerResets == null) {
            maxTimerResets = 10;
        }
        // The slow threshold has a floor of 2 players.
        if (slowCountdownPlayerThreshold < 2) {
            slowCountdownPlayerThreshold = 2;
        }
        // A fast threshold below the slow one becomes slow + 2: slow 5 and fast 3 give fast 7. An
        // equal value is kept.
        if (fastCountdownPlayerThreshold < slowCountdownPlayerThreshold) {
            fastCountdownPlayerThreshold = slowCountdownPlayerThreshold + 2;
        }
        // Zero or negative becomes 30. The max delay below may be 0, because only negative values
        // are replaced there, with 15.
        if (startDelayOnReachedMin <= 0) {
            startDelayOnReachedMin = 30;
        }
        if (startDelayOnReachedMax < 0) {
            startDelayOnReachedMax = 15;
        }
    }

}
