/*
 * Immutable description of one game phase, read from JSON by Jackson under explicit property
 * names. Each with-method copies every component into a new record and replaces exactly one.
 * Callers can chain them to derive an altered phase while the original stays unchanged.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.galnono.api.game.phases.PhaseActionInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An explicit JSON null for eventRules becomes an empty list through Nulls.AS_EMPTY.
 * phaseActionInfos has no such setting.
 */
public record PhaseDto(
        @JsonProperty(value = "material") @NotNull String material,
        @JsonProperty(value = "name") @NotNull String name,
        @JsonProperty(value = "duration") long duration,
        @JsonProperty(value = "minPlayers") int minPlayers,
        @JsonProperty(value = "targetBorderSize") int targetBorderSize,
        @JsonProperty(value = "eventRules") @JsonSetter(nulls = Nulls.AS_EMPTY) @NotNull List<EventRule> eventRules,
        @JsonProperty(value = "phaseActionInfos") @NotNull List<PhaseActionInfo> phaseActionInfos
) {

    // 'with...' methods for immutability
    public PhaseDto withMaterial(@NotNull String newMaterial) {
        // The lists are passed on by reference, so every copy made by a with-method shares
        // eventRules and phaseActionInfos with this record.
        return new PhaseDto(newMaterial, name, duration, minPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public PhaseDto withName(@NotNull String newName) {
        return new PhaseDto(material, newName, duration, minPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public PhaseDto withDuration(long newDuration) {
        return new PhaseDto(material, name, newDuration, minPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public PhaseDto withMinPlayers(int newMinPlayers) {
        return new PhaseDto(material, name, duration, newMinPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public PhaseDto withTargetBorderSize(int newTargetBorderSize) {
        return new PhaseDto(material, name, duration, minPlayers, newTargetBorderSize, eventRules, phaseActionInfos);
    }

    /**
     * The new list is stored as given, without a copy, so later changes to it show through the
     * returned record.
     */
    public PhaseDto withEventRules(@NotNull List<EventRule> newEventRules) {
        return new PhaseDto(material, name, duration, minPlayers, targetBorderSize, newEventRules, phaseActionInfos);
    }

    public PhaseDto withPhaseActionInfos(@NotNull List<PhaseActionInfo> newInfos) {
        return new PhaseDto(material, name, duration, minPlayers, targetBorderSize, eventRules, newInfos);
    }
}
