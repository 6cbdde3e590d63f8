package de.galnono.guice.interfaces;

import java.util.Set;

import org.bukkit.event.Event;

/**
 * Supplies the set of event classes that rules can target.
 */
public interface EventLoader {
    /**
     * Loads the events available in the project.
     * @return a set of classes that extend the Event class
     */
    Set<Class<? extends Event>> loadAvailableEvents();

}
