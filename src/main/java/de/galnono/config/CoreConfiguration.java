/*
 * Core settings read from JSON, ignoring unknown keys. A missing module list is replaced so
 * callers never receive null.
 */
package de.galnono.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record CoreConfiguration(
        @JsonProperty("modules-disabled") List<String> disabledModules,
        @JsonProperty("version") int version
) {

    /**
     * Version 1 is stamped for instances created in code.
     */
    public CoreConfiguration(List<String> disabledModules) {
        this(disabledModules, 1);
    }

    public CoreConfiguration {
        if (disabledModules == null) {
            // The substitute is an immutable one-element list, so adding to it throws.
            disabledModules = List.of("");
        }
    }

}
