/*
 * Builds the runtime phase queue from the phase configuration. For each configured phase, every
 * action reference is resolved through the Bukkit plugin manager, the action registry and the
 * per-variation action config, and the registry factory then creates the action instance.
 * References that cannot be resolved are logged and skipped, so loading never fails because of
 * them.
 */
package de.galnono.game;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.core.config.Phase;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.managers.PhaseAction;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.game.phases.GamePhase;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.slf4j.Logger;

/**
 * The loader to load the phases from the config
 */
@Singleton
public class PhaseLoader {

    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;
    private final PhaseActionRegistry phaseActionRegistry;
    private final PhaseConfigManager phaseConfigManager;
    private final Logger logger;

    /**
     * Creates a new phase loader
     */
    @Inject
    public PhaseLoader(ConfigurablePhaseActionDataManager configurablePhaseActionDataManager, PhaseActionRegistry phaseActionRegistry, PhaseConfigManager phaseConfigManager, Logger logger) {
        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
        this.phaseActionRegistry = phaseActionRegistry;
        this.phaseConfigManager = phaseConfigManager;
        this.logger = logger;
    }


    /**
     * Returns a new queue on each call, in configuration order. A phase whose actions all fail to
     * resolve is still added, with an empty action list.
     */
    public Queue<GamePhase> loadPhases() {
        Queue<GamePhase> phases = new LinkedList<>();
        List<Phase> configPhases = phaseConfigManager.getGamePhases();
        // An empty configuration gives an empty queue, never null.
        if (configPhases.isEmpty()) {
            return phases;
        }
        configPhases.forEach(phase -> {
            ArrayList<PhaseAction> phaseActions = new ArrayList<>();
            phase.phaseActionInfos().forEach(phaseActionInfo -> {
                // Plugins are looked up by name; the return below only skips this one action, not
                // the whole phase.
                Plugin plugin = Bukkit.getPluginManager().getPlugin(phaseActionInfo.pluginName());
                String actionId = phaseActionInfo.actionId();
                String variation = phaseActionInfo.actionVariation();
                if (plugin == null) {
                    logger.warn("Could not find plugin for {}. This will not prevent the plugin from starting!", phaseActionInfo);
                    return;
                }
                PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(plugin, actionId);
                if (registryEntry == null) {
                    logger.warn("Could not find action registry entry for {}. This will not prevent the plugin from starting!", phaseActionInfo);
                    return;
                }
                // The action config is looked up by plugin, action id and variation, typed by the
                // config class of the registry entry.
                Object config = configurablePhaseActionDataManager.getActionConfig(plugin, actionId, variation, registryEntry.configClass());
                // A null config is accepted only when the entry declares no config class, in which
                // case the factory receives null.
                if (config == null && registryEntry.configClass() != null) {
                    logger.warn("Could not find action config for {}. This will not prevent the plugin from starting!", phaseActionInfo);
                    return;
                }
                // Each load runs the factory again, so every call produces fresh action instances.
                var phaseAction = registryEntry.factory().apply(config);
                phaseActions.add(phaseAction);
            });
            GamePhase gamePhase = new GamePhase(phase.name(), phaseActions, phase);
            phases.add(gamePhase);
        });
        return phases;
    }
}
