package de.galnono.guice.interfaces;

import org.bukkit.event.Event;

/**
 * Publishing returns a success flag instead of throwing, so callers must check the result.
 */
public interface EventPublisher {
    /**
     * Publishes an event.
     * This can be used to trigger events in the system.
     * @param event The event to publish.
     * @param <T>   The type of the event.
     * @return True if the event was successfully published, false otherwise.
     */
    <T extends Event> boolean publish(T event);
}
