/*
 * Keeps the phase-action data in phase-actions.json through one ConfigHandler. It holds no copy of
 * its own, so getData, setData, reload and save all act on the handler's data directly.
 */
package de.galnono.config.phases;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.config.ConfigHandler;
import de.galnono.api.config.IReloadableConfig;

import java.util.HashMap;

import org.bukkit.plugin.Plugin;

@Singleton
public class PhaseActionConfigManager implements IReloadableConfig<PhaseActionConfigRootEntry> {

    private final ConfigHandler<PhaseActionConfigRootEntry> handler;

    @Inject
    public PhaseActionConfigManager(Plugin plugin) {
        handler = new ConfigHandler<>(
                plugin,
                "phase-actions.json",
                PhaseActionConfigRootEntry.class
        );
        // The one-argument constructor sets version 0, so the default is an empty plugin map at
        // version 0.
        handler.init(new PhaseActionConfigRootEntry(new HashMap<>()));
    }

    @Override
    public PhaseActionConfigRootEntry getData() {
        return handler.getData();
    }

    @Override
    public void setData(PhaseActionConfigRootEntry data) {
        handler.setData(data);
    }

    @Override
    public void reload() {
        handler.reload();
    }

    @Override
    public void save() {
        handler.save();
    }

}
