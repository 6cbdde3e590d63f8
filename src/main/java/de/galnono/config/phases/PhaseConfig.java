/*
 * Immutable phase list plus version; Lombok @With adds copy methods such as withPhases, and
 * DEFAULT is an empty list at version 1.
 */
package de.galnono.config.phases;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.galnono.api.core.config.Phase;

import java.util.List;

import lombok.With;

@With
public record PhaseConfig(
        @JsonProperty("phases")
        List<Phase> phases,
        @JsonProperty("version")
        int version
) {
    public static final PhaseConfig DEFAULT = new PhaseConfig(List.of(), 1);
}
