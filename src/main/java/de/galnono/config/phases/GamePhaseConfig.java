/*
 * Keeps the list of configured phases loaded from "phases.json" through BaseConfig, as a Guice
 * singleton. Each add, remove or replace edits the list returned by getData in place and then
 * calls save() to write it back.
 */
package de.galnono.config.phases;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.config.BaseConfig;
import de.galnono.api.core.config.ConfiguredGamePhase;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

@Singleton
public class GamePhaseConfig extends BaseConfig<List<ConfiguredGamePhase>> {

    @Inject
    public GamePhaseConfig(Plugin plugin) {
        super(plugin, "phases.json", new TypeReference<>() {
        });
    }

    /**
     * A read-only view that still reflects later changes made through this class.
     */
    public @NotNull List<ConfiguredGamePhase> getGamePhases() {
        return Collections.unmodifiableList(getData());
    }

    /**
     * Name comparison ignores case, so "Lobby" and "lobby" count as the same phase.
     */
    public boolean containsName(String name) {
        return getData().stream().anyMatch(phase -> phase.name().equalsIgnoreCase(name));
    }

    public void addPhase(ConfiguredGamePhase phase) {
        getData().add(phase);
        save();
    }

    /**
     * Removes the first element equal to the argument; when none matches, nothing is removed but
     * save() still runs.
     */
    public void removePhase(ConfiguredGamePhase piece) {
        getData().remove(piece);
        save();
    }

    /**
     * Finds the old phase by record equality, which compares every component, so a copy that
     * differs in any field is not found and newPhase is appended instead.
     */
    public void replacePhase(ConfiguredGamePhase oldPhase, ConfiguredGamePhase newPhase) {
        int index = getData().indexOf(oldPhase);
        if (index != -1) {
            getData().set(index, newPhase);
        } else {
            getData().add(newPhase);
        }
        save();
    }
}
