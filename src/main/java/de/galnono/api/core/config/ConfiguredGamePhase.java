/*
 * Holds one game phase as read from JSON by Jackson, where a null eventRules or phaseActionInfos
 * list is read as an empty list. Every modifier builds and returns a new record with one component
 * changed and leaves the receiver as it was, so callers must keep the returned value. Phase
 * actions are referenced through PhaseActionInfo pairs of plugin name and action id. The add,
 * remove and has checks match on action id only, while moduleActions groups entries by plugin
 * name.
 */
package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.galnono.api.game.phases.IEventRule;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.PhaseAction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public record ConfiguredGamePhase(
        @JsonProperty("material") @NotNull String material,
        @JsonProperty("name") @NotNull String name,
        @JsonProperty("duration") int duration,
        @JsonProperty("minPlayers") int minPlayers,
        @JsonProperty("targetBorderSize") int targetBorderSize,
        @JsonProperty("eventRules") @JsonSetter(nulls = Nulls.AS_EMPTY) @NotNull List<EventRule> eventRules,
        @JsonProperty("phaseActionInfos") @JsonSetter(nulls = Nulls.AS_EMPTY) @NotNull List<PhaseActionInfo> phaseActionInfos
) {

    /**
     * Copies into a new list so it can be typed as IEventRule; changes to the copy do not reach
     * this record.
     */
    @JsonIgnore
    public @NotNull List<IEventRule> getEventRulesAsInterface() {
        return new ArrayList<>(eventRules);
    }

    /**
     * Returns the stored list itself, not a copy, so any change made through it shows up in this
     * record.
     */
    @JsonIgnore
    public List<PhaseActionInfo> getPhaseActionInfos() {
        return phaseActionInfos;
    }

    /**
     * Skips duplicates by action id alone: with infos [(A, "heal")], adding action "heal" from
     * plugin B returns this same instance unchanged.
     */
    @JsonIgnore
    public ConfiguredGamePhase addedAction(@NotNull PhaseAction action) {
        var pluginName = action.getSillyModule().getJavaPlugin().getName();
        var actionId = action.getId();

        boolean exists = phaseActionInfos.stream()
                .anyMatch(info -> info.actionId().equals(actionId));

        if (exists) return this;

        // Copies before appending, so the receiver's list is never modified, even when it is a
        // mutable list.
        List<PhaseActionInfo> newInfos = new ArrayList<>(phaseActionInfos);
        newInfos.add(new PhaseActionInfo(pluginName, actionId));

        return new ConfiguredGamePhase(
                material, name, duration, minPlayers, targetBorderSize, eventRules, newInfos
        );
    }

    /**
     * Removes every entry with the action's id, whatever its plugin, and returns a new instance
     * even when nothing matched; the list from toList() cannot be modified.
     */
    @JsonIgnore
    public ConfiguredGamePhase removedAction(@NotNull PhaseAction action) {
        List<PhaseActionInfo> newInfos = phaseActionInfos.stream()
                .filter(info -> !info.actionId().equals(action.getId()))
                .toList();

        return new ConfiguredGamePhase(
                material, name, duration, minPlayers, targetBorderSize, eventRules, newInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase name(@NotNull String newName) {
        return new ConfiguredGamePhase(
                material, newName, duration, minPlayers, targetBorderSize, eventRules, phaseActionInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase material(@NotNull String newMaterial) {
        return new ConfiguredGamePhase(
                newMaterial, name, duration, minPlayers, targetBorderSize, eventRules, phaseActionInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase duration(int newDuration) {
        return new ConfiguredGamePhase(
                material, name, newDuration, minPlayers, targetBorderSize, eventRules, phaseActionInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase minPlayers(int newMinPlayers) {
        return new ConfiguredGamePhase(
                material, name, duration, newMinPlayers, targetBorderSize, eventRules, phaseActionInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase targetBorderSize(int newTargetBorderSize) {
        return new ConfiguredGamePhase(
                material, name, duration, minPlayers, newTargetBorderSize, eventRules, phaseActionInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase eventRules(@NotNull List<EventRule> newEventRules) {
        return new ConfiguredGamePhase(
                material, name, duration, minPlayers, targetBorderSize, newEventRules, phaseActionInfos
        );
    }

    @JsonIgnore
    public ConfiguredGamePhase phaseActionInfos(@NotNull List<PhaseActionInfo> newInfos) {
        return new ConfiguredGamePhase(
                material, name, duration, minPlayers, targetBorderSize, eventRules, newInfos
        );
    }

    /**
     * Looks only at action ids, so an entry registered under any plugin counts.
     */
    @JsonIgnore
    public boolean hasAction(@NotNull String actionId) {
        return phaseActionInfos.stream()
                .anyMatch(info -> info.actionId().equals(actionId));
    }

    /**
     * Swaps all of the module's entries for the given actions and keeps other plugins' entries in
     * their order, appending the new ones at the end. Example: [(A,x),(B,y),(A,z)] with module A
     * and actions [w] gives [(B,y),(A,w)]. Duplicate actions in the input are kept.
     */
    public ConfiguredGamePhase moduleActions(ISillyModule module, List<PhaseAction> currentPhaseActions) {
        List<PhaseActionInfo> newInfos = new ArrayList<>(phaseActionInfos);
        var moduleName = module.getJavaPlugin().getName();

        newInfos.removeIf(info -> info.pluginName().equals(moduleName));
        for (PhaseAction action : currentPhaseActions) {
            newInfos.add(new PhaseActionInfo(moduleName, action.getId()));
        }

        return new ConfiguredGamePhase(
                material, name, duration, minPlayers, targetBorderSize, eventRules, newInfos
        );
    }
}
