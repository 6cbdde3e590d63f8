/*
 * Map border radius, world name and center point, read from hyphenated JSON keys; unknown keys are
 * ignored, and Lombok adds a withX copy method per field.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.With;

@With
@JsonIgnoreProperties(ignoreUnknown = true)
public record MapConfiguration(
        @JsonProperty("border-radius") int borderRadius,
        @JsonProperty("name") String worldName,
        @JsonProperty("center-x") double centerX,
        @JsonProperty("center-y") double centerY,
        @JsonProperty("center-z") double centerZ
) {
}
