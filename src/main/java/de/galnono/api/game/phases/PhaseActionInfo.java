/*
 * Immutable record naming a phase action by plugin, action id and variation; Jackson maps each
 * component to a JSON property with the same key.
 */
package de.galnono.api.game.phases;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

public record PhaseActionInfo(@JsonProperty("pluginName") @NotNull String pluginName,
                              @JsonProperty("actionId") @NotNull String actionId,
                              @JsonProperty("actionVariation") @NotNull String actionVariation) {
    @JsonProperty("pluginName")
    public @NotNull String pluginName() {
        return pluginName;
    }

    @JsonProperty("actionId")
    public @NotNull String actionId() {
        return actionId;
    }

    @JsonProperty("actionVariation")
    public @NotNull String actionVariation() {
        return actionVariation;
    }
}
