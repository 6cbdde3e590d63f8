package de.galnono.api.managers;

import de.galnono.api.IReloadable;

import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for managing data related to configurable phase actions.
 *
 * ConfigurablePhaseActionDataManager provides methods for accessing, modifying, and managing
 * the configurations of phase actions within a particular context. It assists in handling
 * configuration data associated with various variations of phase actions, ensuring proper storage,
 * retrieval, and deletion of configurations.
 */
public interface ConfigurablePhaseActionDataManager extends IReloadable {

    /**
     * Retrieves the configuration for a specific variation of a plugin's action.
     *
     * @param <C>        The type of the configuration object.
     * @param plugin     The plugin that registered the action.
     * @param actionId   The id of the action.
     * @param variation  The variation of the action to retrieve the configuration for.
     * @param configType The class type of the configuration object.
     * @return The configuration object for the specified action and variation, or null if not found.
     */
    @Nullable
    <C> C getActionConfig(Plugin plugin, String actionId, @NotNull String variation, @Nullable Class<C> configType);

    /**
     * Retrieves all configurations for a specific action of a plugin.
     *
     * @param plugin   The plugin that registered the action.
     * @param actionId The id of the action.
     * @return A map where the keys are action variations (as strings)
     *         and the values are configuration objects. If no actions are found, the map is empty.
     */
    @NotNull
    Map<String, Object> getAllActionConfigs(Plugin plugin, String actionId);

    /**
     * Loads all configurations for a specific action of a plugin. This method ensures
     * that the data manager reads or synchronizes the configurations associated
     * with the specified action from the underlying data source.
     *
     * @param plugin   The plugin that registered the action.
     * @param actionId The id of the action.
     */
    void loadActionConfigs(Plugin plugin, String actionId);

    /**
     * Updates the configuration of a plugin's action for a specific variation.
     *
     * @param plugin        The plugin that registered the action.
     * @param actionId      The id of the action.
     * @param variation     The variation of the action to update the configuration for.
     * @param configuration The configuration object to update the action with.
     */
    void updateConfiguration(Plugin plugin, String actionId, String variation, Map<String, Object> configuration);

    /**
     * Deletes a variation of an action of the given plugin.
     *
     * @param plugin    The plugin that registered the action.
     * @param actionId  The id of the action.
     * @param variation The variation of the action to be deleted.
     */
    void deleteVariation(Plugin plugin, String actionId, String variation);
}
