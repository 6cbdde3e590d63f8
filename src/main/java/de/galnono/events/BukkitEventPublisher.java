/*
 * Publishes a Bukkit event synchronously on the calling thread through Event.callEvent and returns
 * its boolean result.
 */
package de.galnono.events;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.guice.interfaces.EventPublisher;

import org.bukkit.event.Event;
import org.bukkit.scheduler.BukkitScheduler;

@Singleton
public class BukkitEventPublisher implements EventPublisher {

    @Inject
    BukkitScheduler scheduler;

    @Inject
    ISillyCore sillyCore;

    @Override
    public <T extends Event> boolean publish(T event) {
        // For cancellable events, callEvent returns false when a listener cancelled the event;
        // otherwise it returns true.
        return event.callEvent();
    }
}
