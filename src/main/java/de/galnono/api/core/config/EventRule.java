package de.galnono.api.core.config;

import de.galnono.api.game.phases.IEventRule;

/**
 * A rule for one event in a phase, stored as {"name":…,"enabled":…}. An enabled rule disallows
 * the event; a new rule starts not enabled.
 */
public class EventRule implements IEventRule {

    /**
     * Stays null after the Jackson constructor until setName runs.
     */
    private String name;
    /**
     * False by default, so a stored rule without "enabled" allows the event.
     */
    private boolean enabled;

    /**
     * Used by Jackson.
     */
    public EventRule() {
    }

    public EventRule(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
