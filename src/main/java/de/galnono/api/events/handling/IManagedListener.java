package de.galnono.api.events.handling;

import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;

/**
 * Bukkit listener that can be unregistered at once or on a schedule, and can carry an optional
 * TimedListenerFuture.
 */
public interface IManagedListener extends Listener {

    boolean unregister();

    TimedListenerFuture orAfter(long seconds);

    @Nullable
    TimedListenerFuture getFuture();

    void scheduleUnregister();
}
