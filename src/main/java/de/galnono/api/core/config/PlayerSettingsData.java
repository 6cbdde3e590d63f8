/*
 * Player access flags read from hyphenated JSON keys, with one copy method for each flag.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public record PlayerSettingsData(@JsonProperty("maintenance") boolean maintenance,
                                 @JsonProperty("allow-rejoin") boolean allowRejoin,
                                 @JsonProperty("allow-spectating") boolean spectatingAllowed) {

    public PlayerSettingsData withMaintenance(boolean maintenance) {
        return new PlayerSettingsData(maintenance, allowRejoin, spectatingAllowed);
    }

    /**
     * The parameter hides the field of the same name, so the new value is the argument and the
     * other two flags are copied.
     */
    public PlayerSettingsData withAllowRejoin(boolean allowRejoin) {
        return new PlayerSettingsData(maintenance, allowRejoin, spectatingAllowed);
    }

    /**
     * Sets the spectatingAllowed component, which maps to the allow-spectating key.
     */
    public PlayerSettingsData withAllowSpectating(boolean allowSpectating) {
        return new PlayerSettingsData(maintenance, allowRejoin, allowSpectating);
    }
}
