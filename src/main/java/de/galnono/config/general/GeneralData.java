/*
 * Holds the general game settings as an immutable record. The getters clamp the border radius and
 * start delay into usable ranges, toDto copies a subset of fields into a transfer object, and each
 * wither returns a fresh copy with one component replaced. The record has no setters, so callers
 * must keep the returned instance for a change to take effect.
 */
package de.galnono.config.general;

import de.galnono.api.core.config.ConfigDto;
import de.galnono.api.core.config.EventType;
import de.galnono.api.core.config.LocationData;
import de.galnono.api.core.config.TeamConfigurationData;

import java.util.List;
import java.util.Map;

public record GeneralData(
        TeamConfigurationData teamConfiguration,
        LocationData mapCenter,
        Map<EventType, Boolean> disallowedOutsideGame,
        List<String> disabledModules,
        boolean participationOptional,
        boolean allowSpectators,
        int borderRadius,
        int startDelay
) {
    /**
     * Any radius of zero or below becomes 1, so 0 and -5 both give 1 while 30 stays 30; the stored
     * component keeps the raw value.
     */
    public int getBorderRadius() {
        return borderRadius <= 0 ? 1 : borderRadius;
    }

    /**
     * A negative delay becomes 0, for example -10 gives 0 and 20 gives 20.
     */
    public int getStartDelay() {
        return Math.max(0, startDelay);
    }
    /**
     * Passes the stored borderRadius component rather than the clamped getter value;
     * disallowedOutsideGame, disabledModules and startDelay are not carried over.
     */
    public ConfigDto toDto() {
        return new ConfigDto(
                mapCenter,
                teamConfiguration,
                participationOptional,
                allowSpectators,
                borderRadius
        );
    }

    // Withers
    public GeneralData withTeamConfiguration(final TeamConfigurationData teamConfiguration) {
        // Like every wither below, this calls the canonical constructor with all eight components
        // in declaration order, so adding a component means updating each of them.
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    public GeneralData withMapCenter(final LocationData mapCenter) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    /**
     * The map is stored as passed, so later changes to it by the caller show up in the returned
     * record.
     */
    public GeneralData withDisallowedOutsideGame(final Map<EventType, Boolean> disallowedOutsideGame) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    public GeneralData withDisabledModules(final List<String> disabledModules) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    public GeneralData withParticipationOptional(final boolean participationOptional) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    public GeneralData withAllowSpectators(final boolean allowSpectators) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    /**
     * No clamping happens here; a value of zero or below is stored and only mapped to 1 by
     * getBorderRadius.
     */
    public GeneralData withBorderRadius(final int borderRadius) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }

    /**
     * A negative delay is stored as given and only read back as 0 through getStartDelay.
     */
    public GeneralData withStartDelay(final int startDelay) {
        return new GeneralData(
                teamConfiguration,
                mapCenter,
                disallowedOutsideGame,
                disabledModules,
                participationOptional,
                allowSpectators,
                borderRadius,
                startDelay
        );
    }
}
