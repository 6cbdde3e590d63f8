package de.galnono.api.managers;

import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.plugin.Plugin;

/**
 * Registry for managing and registering PhaseActions.
 * <p>
 * The PhaseActionRegistry provides a standardized way of defining and associating actions with plugins.
 * It allows for the registration of both static actions (simple implementations) and dynamic actions-
 * variations with associated configurations.
 */
public interface PhaseActionRegistryAPI {

    /**
     * Registers a simple PhaseAction, action without configuration, associated with a specific plugin.
     * The action provided will be instantiated using the supplied factory.
     *
     * @param plugin             The plugin to associate the PhaseAction with.
     *                           Cannot be null.
     * @param baseActionClazz    The class of the PhaseAction being registered.
     *                           Cannot be null.
     * @param baseActionSupplier A supplier that creates a new instance of the PhaseAction.
     *                           Cannot be null.
     */
    <A extends PhaseAction> void register(Plugin plugin, Class<A> baseActionClazz, Supplier<A> baseActionSupplier);

    /**
     * Registers a base action associated with a specific plugin and allows the creation of variations
     * that can be used to execute actions associated with the underlying phase.
     *
     * @param plugin            The plugin to associate the base action with.
     *                          Cannot be null.
     * @param baseActionClazz   The base class of the action being registered.
     *                          Cannot be null.
     * @param baseActionSupplier A function that creates instances of the base action from a configuration.
     *                          Cannot be null.
     * @param configurationSupplier A functional interface (Supplier) that provides the configuration
     *                          object for creating variations of the base action.
     *                          Cannot be null.
     */
    <C extends Record, A extends ConfigurablePhaseAction<C>> void register(Plugin plugin, Class<A> baseActionClazz, Function<C, A> baseActionSupplier, Supplier<C> configurationSupplier);

    <C extends Record, A extends ConfigurablePhaseAction<C>> void registerWithConfig(Plugin plugin, Class<A> baseActionClazz, Class<C> configRecordClazz, Function<C, A> baseActionSupplier, Supplier<C> configurationSupplier);
}
