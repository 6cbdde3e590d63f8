/*
 * Immutable game settings: map center, team setup, participation and spectator flags, border
 * radius.
 */
package de.galnono.api.core.config;

public record ConfigDto(
    LocationData mapCenter,
    TeamConfigurationData teamConfigurationData,
    boolean participationOptional,
    boolean allowSpectators,
    int defaultBorderRadius
) {
}
