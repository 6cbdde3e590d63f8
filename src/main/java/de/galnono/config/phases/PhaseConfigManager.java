/*
 * Manages the phase list from the phases configuration file. It keeps its own PhaseConfig in data,
 * separate from the handler's copy. Edits build a new record, store it in data and then call save,
 * which pushes data into the handler and writes it. setData only changes the local copy until save
 * runs, and reload drops any unsaved local change.
 */
package de.galnono.config.phases;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.config.ConfigHandler;
import de.galnono.api.config.IReloadableConfig;
import de.galnono.api.core.config.Phase;
import de.galnono.config.ConfigFileNames;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

@Singleton
public class PhaseConfigManager implements IReloadableConfig<PhaseConfig> {

    private final ConfigHandler<PhaseConfig> handler;
    /**
     * Local working copy read by every accessor; it reaches the handler only in save.
     */
    private PhaseConfig data;

    @Inject
    public PhaseConfigManager(Plugin plugin) {
        handler = new ConfigHandler<>(
                plugin,
                ConfigFileNames.PhasesConfiguration.getFileName(),
                PhaseConfig.class
        );
        handler.init(PhaseConfig.DEFAULT);
        data = handler.getData();
    }

    @NotNull
    public List<Phase> getGamePhases() {
        return getData().phases();
    }

    public boolean containsName(String name) {
        // Case-insensitive, so "Lobby" matches a stored phase named "lobby".
        return getData().phases()
                .stream()
                .anyMatch(phase -> phase.name().equalsIgnoreCase(name));
    }

    public void removePhase(Phase phase) {
        var phases = new ArrayList<>(getData().phases());
        // Removes only the first equal phase; if none is equal the list is unchanged but still
        // saved.
        phases.remove(phase);
        // List.copyOf gives an immutable list and throws if any element is null.
        data = getData().withPhases(List.copyOf(phases));
        save();
    }

    public void replacePhase(Phase oldPhase, Phase newPhase) {
        var phases = new ArrayList<>(getData().phases());
        // A phase that is not found is appended: replacing C by D in [A, B] gives [A, B, D].
        var index = phases.indexOf(oldPhase);
        if (index != -1) {
            phases.set(index, newPhase);
        } else {
            phases.add(newPhase);
        }
        data = getData().withPhases(List.copyOf(phases));
        save();
    }

    @Override
    public PhaseConfig getData() {
        return data;
    }

    @Override
    public void setData(PhaseConfig data) {
        this.data = data;
    }

    @Override
    public void reload() {
        handler.reload();
        // Overwrites the local copy with whatever the handler holds after reloading.
        this.data = handler.getData();
    }

    @Override
    public void save() {
        // The handler must get the local copy first; without this step save would write the
        // handler's older data.
        handler.setData(data);
        handler.save();
    }

}
