// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * Hands an event to a listener.
 */
@FunctionalInterface
public interface EventExecutor {
    void execute(Listener listener, Event event);
}
