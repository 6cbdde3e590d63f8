/*
 * Immutable lobby settings bound to hyphenated JSON keys through Jackson, with unknown keys
 * ignored on read. Each Lombok @With component gives a copy method that changes one value and
 * keeps the rest. The compact constructor replaces a null event array or null automation block
 * with defaults.
 */
package de.galnono.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galnono.api.core.config.EventType;

import lombok.With;

@JsonIgnoreProperties(ignoreUnknown = true)
public record LobbyConfiguration(
        @JsonProperty("maintenance-enabled") @With
        boolean maintenanceEnabled,
        @JsonProperty("rejoin-enabled") @With
        boolean rejoinEnabled,
        @JsonProperty("spectate-enabled") @With
        boolean spectateEnabled,
        @JsonProperty("participation-optional") @With
        boolean participationOptional,
        @JsonProperty("start-delay") @With
        int startDelay,
        @JsonProperty("automation") @With
        AutomationData automationData,
        @JsonProperty("disallowed-events") @With
        EventType[] disallowedEvents,
        @JsonProperty("version") @With
        int version) {

    /**
     * The shorter constructor fixes version at 1, so callers that build settings in code never
     * pass it.
     */
    public LobbyConfiguration(boolean maintenanceEnabled, boolean rejoinEnabled, boolean spectateEnabled, boolean participationOptional, int startDelay, AutomationData automationData, EventType[] disallowedEvents) {
        this(maintenanceEnabled, rejoinEnabled, spectateEnabled, participationOptional, startDelay, automationData, disallowedEvents, 1);
    }

    /**
     * Runs on every construction, including the seven-argument constructor that delegates here. A
     * missing disallowed-events array becomes an empty array and missing automation becomes
     * AutomationData.DEFAULT, so readers need no null checks.
     */
    public LobbyConfiguration {
        if (disallowedEvents == null) disallowedEvents = new EventType[0];
        if (automationData == null) automationData = AutomationData.DEFAULT;
    }
}
