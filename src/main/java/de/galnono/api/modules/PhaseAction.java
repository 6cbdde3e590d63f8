package de.galnono.api.modules;

import de.galnono.api.game.IGame;

import org.bukkit.inventory.ItemStack;

/**
 * Represents an abstract action which is executed within a controller's phase.
 * <p>
 * Phase actions can be started, presented within the next phase and ended within a controller's phase.
 * They are used to manage the state of a controller and perform actions in a controlled manner.
 */
public abstract class PhaseAction {

    public abstract String getId();

    public abstract String getName();

    public abstract String getDescription();

    public abstract ItemStack getRepresentingItem();

    /**
     * Called when the phase starts.
     *
     * @param game The game in which the phase starts.
     */
    public abstract void onPhaseStart(IGame game);

    /**
     * Called to indicate the presence of the action in the next phase of the lifecycle.
     * <p>
     * This method is useful for scheduling logic that should be executed during the
     * phase transition and requires context from the upcoming phase.
     *
     * @param game The game in which the phase transition happens.
     */
    public abstract void presentInNextPhase(IGame game);

    /**
     * Called when the phase ends.
     *
     * @param game The game in which the phase ends.
     */
    public abstract void onPhaseEnd(IGame game);

    /**
     * Retrieves the module associated with this phase action. This module
     * encapsulates additional functionality, settings, and resources related to
     * the execution of the action.
     *
     * @return An instance of ISillyModule representing the module tied to this
     * phase action.
     */
    public abstract ISillyModule getSillyModule();

    /**
     * Identity is the id alone, so two instances with the same id are treated as the same action
     * regardless of module or name.
     */
    @Override
    public boolean equals(Object obj) {
        // Only other PhaseAction instances can match; null fails the instanceof check and yields
        // false.
        if (obj instanceof PhaseAction action) {
            // Throws if either id is null, so implementations must return a non-null id.
            return action.getId().equals(getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
