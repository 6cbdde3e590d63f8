/*
 * Declares per-plugin handling of Bukkit event classes: allowing or disallowing them, checking and
 * clearing that state, resolving a class from a string, and removing listeners with or without
 * completing their future. It is also reloadable through IReloadable.
 */
package de.galnono.api.events.handling;

import de.galnono.api.IReloadable;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface IEventListenerManager extends IReloadable {

    void allowEvent(Class<? extends Event> event, Plugin plugin);

    <T extends Event> IManagedListener listenUntilSuccess(Class<T> event, Plugin listener, ConditionalEventExecutor<T> eventExecutor);

    /**
     * Both overloads return an IManagedListener, so callers can bound it with orAfter or
     * unregister it later.
     */
    IManagedListener disallowEvent(Class<? extends Event> event, Plugin listener);

    IManagedListener disallowEvent(Class<? extends Event> event, Plugin listener, EventExecutor executor);

    void clearEventsForPlugin(Plugin listener);

    boolean isAllowedEvent(Class<? extends Event> event, Plugin listener);

    Class<? extends Event> getEventClass(String event);

    void removeListener(@NotNull Listener listener);

    void removeListener(@NotNull Listener listener, @NotNull Class<? extends Event> event);

    void removeListenerWithoutCompletingFuture(@NotNull Listener listener, @NotNull Class<? extends Event> event);

    void removeListenerWithoutCompletingFuture(@NotNull IManagedListener listener);
}
