/*
 * Keeps parsed phase action configurations per plugin in memory, in step with the raw data held by
 * the config manager. Raw variations are maps keyed by variation id, and each map's "type" entry
 * names its action. Loading, updating and reloading convert such maps through Jackson into the
 * config class registered for the action and cache the result, while deletes remove from both
 * stores. Readers see only the cache, so a variation is visible only after one of those paths has
 * parsed it.
 */
package de.galnono.managers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.config.phases.PhaseActionConfigManager;
import de.galnono.config.phases.PhaseActionConfigRootEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ConfigurablePhaseActionDataManagerImpl implements ConfigurablePhaseActionDataManager {
    /**
     * Cache keyed by plugin instance, then by variation id, holding converted config objects;
     * variations of different actions share one inner map.
     */
    private final Map<Plugin, Map<String, Object>> phaseActionConfigs = new HashMap<>();
    private final PhaseActionConfigManager phaseActionConfigManager;
    private final PhaseActionRegistry phaseActionRegistry;
    private final ObjectMapper objectMapper;
    private final ConfigValidator validator;

    @Inject
    public ConfigurablePhaseActionDataManagerImpl(PhaseActionConfigManager phaseActionConfigManager, PhaseActionRegistry phaseActionRegistry, ObjectMapper objectMapper, ConfigValidator validator) {
        this.phaseActionConfigManager = phaseActionConfigManager;
        this.phaseActionRegistry = phaseActionRegistry;
        this.objectMapper = objectMapper;
        this.validator = validator;
    }

    @Override
    public void loadActionConfigs(Plugin plugin, String actionId) {
        PhaseActionConfigRootEntry rootEntry = phaseActionConfigManager.getData();
        Map<String, Map<String, Object>> pluginActions = rootEntry.getPluginActions(plugin.getName());
        if (pluginActions == null) return;
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(plugin, actionId);
        if (registryEntry == null || registryEntry.configClass() == null) return;

        // Variations whose "type" differs from actionId, or that have no type, are skipped, so one
        // call parses only this action's variations.
        pluginActions.forEach((variationName, config) -> {
            if (!actionId.equals(config.get("type"))) return;
            parseAndCache(plugin, actionId, variationName, config, registryEntry.configClass());
        });
    }

    /**
     * Works on a copy, so the stored raw map keeps its "type" entry while the config class never
     * receives it. If conversion throws IllegalArgumentException, nothing is cached or removed, so
     * an earlier parsed value for the same variation stays. The validator then prints a
     * field-by-field report of the raw map.
     */
    private void parseAndCache(Plugin plugin, String actionId, String variationId, Map<String, Object> rawConfig, Class<?> clazz) {
        try {
            Map<String, Object> cleanMap = new HashMap<>(rawConfig);
            cleanMap.remove("type");
            Object parsedPojo = objectMapper.convertValue(cleanMap, clazz);
            phaseActionConfigs.computeIfAbsent(plugin, k -> new HashMap<>()).put(variationId, parsedPojo);
        } catch (IllegalArgumentException e) {
            validator.logConfigurationError(variationId, rawConfig, clazz);
        }
    }

    @Override
    public void updateConfiguration(Plugin plugin, String actionId, String variationId, Map<String, Object> partConfig) {
        Map<String, Object> fullConfig = new HashMap<>(partConfig);
        fullConfig.put("type", actionId);
        updateAndSaveConfig(plugin.getName(), variationId, fullConfig);
        PhaseActionRegistryEntry<?, ?> actionRegistryEntry = phaseActionRegistry.getActionRegistryEntry(plugin, actionId);
        if (actionRegistryEntry == null) return;
        Class<?> configClass = actionRegistryEntry.configClass();
        if (configClass != null) {
            parseAndCache(plugin, actionId, variationId, fullConfig, configClass);
        }
    }

    private void updateAndSaveConfig(String pluginName, String variationId, Map<String, Object> config) {
        PhaseActionConfigRootEntry root = phaseActionConfigManager.getData();
        root.data().computeIfAbsent(pluginName, k -> new HashMap<>()).put(variationId, config);
        phaseActionConfigManager.save();
    }

    @Override
    public void deleteVariation(Plugin plugin, String actionId, String variationId) {
        Map<String, Map<String, Object>> pluginActions = phaseActionConfigManager.getData().getPluginActions(plugin.getName());
        // The file is saved only when a variation was actually removed, while the cache entry is
        // dropped in every case.
        if (pluginActions != null && pluginActions.remove(variationId) != null) {
            phaseActionConfigManager.save();
        }

        Optional.ofNullable(phaseActionConfigs.get(plugin)).ifPresent(m -> m.remove(variationId));
    }

    @Override
    public <C> C getActionConfig(Plugin plugin, String actionId, @NotNull String variationId, @Nullable Class<C> configClass) {
        Map<String, Object> pluginConfigs = phaseActionConfigs.get(plugin);
        if (pluginConfigs == null) return null;
        Object config = pluginConfigs.get(variationId);
        return (config != null && configClass != null) ? configClass.cast(config) : null;
    }

    @Override
    @NotNull
    public Map<String, Object> getAllActionConfigs(Plugin plugin, String actionId) {
        Map<String, Object> pluginsActions = phaseActionConfigs.getOrDefault(plugin, Collections.emptyMap());
        PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(plugin, actionId);
        if (registryEntry == null) return new HashMap<>();
        // The filter uses exact class equality, so instances of subclasses of the registered
        // config class are left out. The result is always a new mutable map, and it is empty when
        // the action is unknown.
        return pluginsActions.entrySet().stream()
                .filter(e -> e.getValue().getClass().equals(registryEntry.configClass()))
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue()), HashMap::putAll);
    }

    @Override
    public void reload() {
        phaseActionConfigManager.reload();
        phaseActionConfigs.clear();
        PhaseActionConfigRootEntry rootEntry = phaseActionConfigManager.getData();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            Map<String, Map<String, Object>> allPluginConfigs = rootEntry.getPluginActions(plugin.getName());
            if (allPluginConfigs == null) continue;
            allPluginConfigs.forEach((variationName, rawMap) -> {
                String actionId = (String) rawMap.get("type");
                if (actionId == null) return;
                PhaseActionRegistryEntry<?, ?> registryEntry = phaseActionRegistry.getActionRegistryEntry(plugin, actionId);
                if (registryEntry != null && registryEntry.configClass() != null) {
                    parseAndCache(plugin, actionId, variationName, rawMap, registryEntry.configClass());
                }
            });
        }
    }

    @Override
    public int getPriority() {
        return 100;
    }
}
