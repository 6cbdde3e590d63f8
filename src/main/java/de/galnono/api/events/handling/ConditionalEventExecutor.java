package de.galnono.api.events.handling;

import org.bukkit.event.Event;

/**
 * A callback that decides after each event whether the listener should stop listening.
 */
public interface ConditionalEventExecutor<T extends Event> {
    /**
     * @param listener The listener that was registered
     * @param event    The event that was fired
     * @return true if the listener got unregistered, false if it is still registered
     */
    boolean execute(IManagedListener listener, T event) throws Exception;
}
