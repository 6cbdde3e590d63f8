package de.galnono.api.managers;

import lombok.Getter;

/**
 * A configurable implementation of the {@link PhaseAction} interface.
 * This class allows the configuration of phase actions via a generic type extending {@link Record}.
 * Implementations of this class should provide concrete logic for managing the lifecycle of a PhaseAction
 * while utilizing the associated configuration.
 *
 * @param <T> the type of the configuration object associated with this configurable phase action.
 */
@Getter
public abstract class ConfigurablePhaseAction<T extends Record> implements PhaseAction {

    /**
     * Fixed at construction; the Lombok getter exposes it to subclasses and callers.
     */
    private final T configuration;

    /**
     * The configuration record is stored as given, and subclasses must pass it through this
     * constructor.
     */
    public ConfigurablePhaseAction(T configuration) {
        this.configuration = configuration;
    }
}
