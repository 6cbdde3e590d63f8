package de.galnono.api.core;

import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.PhaseAction;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for managing modules and their phase actions within the system.
 * <p>
 * This interface provides methods to register modules and link specific phase actions 
 * to their corresponding modules.
 */
public interface IModuleManagerApi {
    /**
     * Registers a new module in the system.
     * <p>
     * This method allows a {@link ISillyModule} to be registered with the system for use.
     *
     * @param module the module to be registered; must not be null.
     */
    void registerModule(@NotNull ISillyModule module);

    /**
     * Registers a phase action and associates it with a specific module.
     * <p>
     * This method links a {@link PhaseAction} to the provided module, allowing 
     * the module to execute specific actions during designated phases.
     *
     * @param phaseAction the phase action to be registered.
     * @param module      the module to associate with the phase action.
     */
    void registerPhaseAction(PhaseAction phaseAction, ISillyModule module);
}
