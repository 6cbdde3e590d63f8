/*
 * Describes one game phase: its material, name, duration, minimum player count, target border
 * size, event rules and action infos. Jackson binds each component by the names in the JSON
 * properties, and a null or missing eventRules becomes an empty list. The withX methods return a
 * new Phase that differs in one field and keep all the others. Lists are stored by reference, so a
 * copy shares its lists with the phase it came from unless a new list is passed in.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.galnono.api.game.phases.PhaseActionInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration for a phase within the game.
 * Includes game settings, event rules, and the phase's action infos.
 */
public record Phase(
        @NotNull
        @JsonProperty("material") String material,

        @NotNull
        @JsonProperty("name") String name,

        @JsonProperty("duration") long duration,

        @JsonProperty("minPlayers") int minPlayers,

        @JsonProperty("targetBorderSize") int targetBorderSize,

        @NotNull
        @JsonProperty("eventRules")
        @JsonSetter(nulls = Nulls.AS_EMPTY)
        List<EventRule> eventRules,

        @NotNull
        @JsonProperty("phaseActionInfos")
        List<PhaseActionInfo> phaseActionInfos
) {
    public Phase withMaterial(@NotNull String newMaterial) {
        return new Phase(newMaterial, name, duration, minPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public Phase withName(@NotNull String newName) {
        return new Phase(material, newName, duration, minPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public Phase withDuration(long newDuration) {
        return new Phase(material, name, newDuration, minPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public Phase withMinPlayers(int newMinPlayers) {
        return new Phase(material, name, duration, newMinPlayers, targetBorderSize, eventRules, phaseActionInfos);
    }

    public Phase withTargetBorderSize(int newTargetBorderSize) {
        return new Phase(material, name, duration, minPlayers, newTargetBorderSize, eventRules, phaseActionInfos);
    }

    /**
     * Stores the given list as is; the other components are carried over unchanged.
     */
    public Phase withEventRules(@NotNull List<EventRule> newEventRules) {
        return new Phase(material, name, duration, minPlayers, targetBorderSize, newEventRules, phaseActionInfos);
    }

    /**
     * Unlike eventRules, a null list here is kept as null rather than replaced with an empty list.
     */
    public Phase withPhaseActionInfos(@NotNull List<PhaseActionInfo> newInfos) {
        return new Phase(material, name, duration, minPlayers, targetBorderSize, eventRules, newInfos);
    }

    public @NotNull @JsonProperty("material") String material() {
        return material;
    }

    public @NotNull @JsonProperty("name") String name() {
        return name;
    }

    public @JsonProperty("duration") long duration() {
        return duration;
    }

    public @JsonProperty("minPlayers") int minPlayers() {
        return minPlayers;
    }

    public @JsonProperty("targetBorderSize") int targetBorderSize() {
        return targetBorderSize;
    }

    /**
     * Repeats the component's annotations on the accessor so that serialization uses the same key
     * and null handling.
     */
    @JsonProperty("eventRules")
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    @NotNull
    public List<EventRule> eventRules() {
        return eventRules;
    }

    @JsonProperty("phaseActionInfos")
    @NotNull
    public List<PhaseActionInfo> phaseActionInfos() {
        return phaseActionInfos;
    }
}
