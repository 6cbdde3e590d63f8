/*
 * Holds one admin's editing state: event-rule lists grouped by event category, plus an optional
 * phase state manager. getRules creates category lists on demand, and callers edit the lists it
 * returns directly. createPhase and setGamePhaseState replace the phase state. resetPhaseConfig
 * empties the rule map but leaves the phase state in place.
 */
package de.galnono.commands;

import de.galnono.StateManager;
import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.IEventRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.Material;

public class AdminPlayer {

    private final UUID uuid;
    private final Map<String, List<IEventRule>> playerPhaseConfig;
    @Nullable
    private StateManager<Phase> gamePhaseState;

    public AdminPlayer(UUID uuid) {
        this.uuid = uuid;
        playerPhaseConfig = new HashMap<>();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Map<String, List<IEventRule>> getPlayerPhaseConfig() {
        return playerPhaseConfig;
    }

    /**
     * The first call for a category stores an empty list. Every call then returns that same stored
     * list, so items a caller adds stay in the map.
     */
    public List<IEventRule> getRules(String eventCategory) {
        if (!playerPhaseConfig.containsKey(eventCategory)) {
            playerPhaseConfig.put(eventCategory, new ArrayList<>());
        }
        return playerPhaseConfig.get(eventCategory);
    }

    /**
     * Returns the same live map as getPlayerPhaseConfig, not a copy.
     */
    public Map<String, List<IEventRule>> getAllRules() {
        return playerPhaseConfig;
    }

    @Nullable
    public StateManager<Phase> getPhaseStateManager() {
        return gamePhaseState;
    }

    public void setGamePhaseState(@Nullable StateManager<Phase> gamePhaseState) {
        this.gamePhaseState = gamePhaseState;
    }

    /**
     * Replaces any existing phase state with a new manager around a Phase named by the argument
     * and built from fixed starting values.
     */
    public void createPhase(String name) {
        gamePhaseState = new StateManager<>(new Phase(
                Material.BARRIER.name(),
                name,
                0L,
                0,
                100,
                List.of(),
                List.of()
        ));
    }

    public void resetPhaseConfig() {
        playerPhaseConfig.clear();
    }
}
