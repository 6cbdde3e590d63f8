/*
 * Immutable world name plus x, y and z coordinates of a location.
 */
package de.galnono.api.core.config;

public record LocationData(String worldName, double x, double y, double z) {
}
