/*
 * Team settings read from JSON keys such as players-min and team-names-file, with unknown keys
 * ignored and a @With copy method for each component. There is no compact constructor, so an
 * absent team-names-file stays null.
 */
package de.galnono.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.With;

@JsonIgnoreProperties(ignoreUnknown = true)
public record TeamConfiguration(
        @JsonProperty("enabled") @With
        boolean teamsEnabled,
        @JsonProperty("random") @With
        boolean randomEnabled,
        @JsonProperty("players-min") @With
        int minPlayers,
        @JsonProperty("players-max") @With
        int maxPlayers,
        @JsonProperty("friendly-fire") @With
        boolean friendlyFire,
        @JsonProperty("team-names-file") @With
        String teamNamesFile,
        @JsonProperty("version") @With
        int version
) {
    /**
     * This convenience constructor pins version to 1. Nothing here checks that minPlayers stays at
     * or below maxPlayers.
     */
    public TeamConfiguration(boolean teamsEnabled, boolean randomEnabled, int minPlayers, int maxPlayers, boolean friendlyFire, String teamNamesFile) {
        this(teamsEnabled, randomEnabled, minPlayers, maxPlayers, friendlyFire, teamNamesFile, 1);
    }
}
