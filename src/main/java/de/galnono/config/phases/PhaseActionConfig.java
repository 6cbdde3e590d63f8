/*
 * Binds the phase action settings to phase-actions.json under a single root entry; the setData and
 * save overrides only pass through to the base behaviour.
 */
package de.galnono.config.phases;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.config.BaseConfig;

import org.bukkit.plugin.Plugin;

@Singleton
public class PhaseActionConfig extends BaseConfig<PhaseActionConfigRootEntry> {

    @Inject
    public PhaseActionConfig(Plugin plugin) {
        super(plugin, "phase-actions.json", new TypeReference<>() {});
    }

    @Override
    public void setData(PhaseActionConfigRootEntry data) {
        super.setData(data);
    }

    @Override
    public void save() {
        super.save();
    }
}
