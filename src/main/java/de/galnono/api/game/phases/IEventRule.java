package de.galnono.api.game.phases;

/**
 * This interface represents an event rule that can be enabled or disabled for a given game phase.
 */
public interface IEventRule {

    /**
     * Gets the name of this event rule.
     *
     * @return The name of this event rule.
     */
    public String getName();

    /**
     * Sets the name of this event rule.
     *
     * @param name The new name of this event rule.
     */
    public void setName(String name);

    /**
     * Checks if this event rule is enabled.
     *
     * @return true if it is enabled, false otherwise.
     */
    public boolean isEnabled();

    /**
     * Enables or disables this event rule.
     *
     * @param enabled true to enable it, false to disable it.
     */
    public void setEnabled(boolean enabled);

}
