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
     * Retrieves the configuration for a specific action variation in a plugin phase.
     *
     * @param <C>        The type of the configuration object.
     * @param plugin     The plugin associated with the phase.
     * @param phase      The phase of the plugin in which the action operates.
     * @param variation  The variation of the action to retrieve the configuration for.
     * @param configType The class type of the configuration object.
     * @return The configuration object for the specified action and variation, or null if not found.
     */
    @Nullable
    <C> C getActionConfig(Plugin plugin, String phase, @NotNull String variation, @Nullable Class<C> configType);

    /**
     * Retrieves all action configurations for a specific plugin phase.
     *
     * @param plugin The plugin associated with the phase.
     * @param phase  The phase of the plugin in which the actions operate.
     * @return A map where the keys are action variations (as strings)
     *         and the values are configuration objects. If no actions are found, the map is empty.
     */
    @NotNull
    Map<String, Object> getAllActionConfigs(Plugin plugin, String phase);

    /**
     * Loads all action configurations for a specific plugin phase. This method ensures
     * that the data manager reads or synchronizes action configurations associated
     * with the specified plugin phase from the underlying data source.
     *
     * @param plugin The plugin associated with the phase.
     * @param phase  The phase of the plugin in which the action operates.
     */
    void loadActionConfigs(Plugin plugin, String phase);

    /**
     * Updates the configuration of an action for a specific plugin phase and variation.
     *
     * @param plugin        The plugin associated with the phase.
     * @param phase         The phase of the plugin in which the action operates.
     * @param variation     The variation of the action to update the configuration for.
     * @param configuration The configuration object to update the action with.
     */
    void updateConfiguration(Plugin plugin, String phase, String variation, Map<String, Object> configuration);

    /**
     * Deletes a variation of an action in a specific phase of the given plugin.
     *
     * @param plugin    The plugin associated with the phase where the variation exists.
     * @param phase     The phase of the plugin in which the action variation exists.
     * @param variation The variation of the action to be deleted.
     */
    void deleteVariation(Plugin plugin, String phase, String variation);
}
