// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Something that happened; each concrete event class keeps a static {@link HandlerList}.
 */
public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }

    /**
     * Calls the event's listeners; false when the event is cancellable and was cancelled.
     */
    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable) || !cancellable.isCancelled();
    }
}
