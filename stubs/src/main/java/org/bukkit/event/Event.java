// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Something that happened; each concrete event class keeps a static {@link HandlerList}.
 */
public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /**
     * Calls the event's listeners; false when the event is cancellable and was cancelled.
     */
    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable) || !cancellable.isCancelled();
    }
}
