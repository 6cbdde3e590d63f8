/*
 * Team settings, with Lombok withX copy methods. Jackson writes the hyphenated names and, when
 * reading, also accepts the camelCase aliases.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.With;

@With
public record TeamConfigurationData(
        @JsonProperty("teams-enabled")
        @JsonAlias("teamsEnabled")
        boolean teamsEnabled,

        @JsonProperty("random-teams")
        @JsonAlias("randomTeams")
        boolean randomTeams,

        @JsonProperty("min-team-size")
        @JsonAlias("minTeamSize")
        int minTeamSize,

        @JsonProperty("max-team-size")
        @JsonAlias("maxTeamSize")
        int maxTeamSize,

        @JsonProperty("friendly-fire")
        @JsonAlias("friendlyFire")
        boolean friendlyFire
) {
}
