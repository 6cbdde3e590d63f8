package de.galnono.handlers;

import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.events.handling.TimedListenerFuture;

import lombok.val;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * A plain listener object whose events arrive through executors that EventListenerManager
 * registers under it; it can remove itself from the server and from the manager's records. orAfter
 * arms a timeout that completes the returned future with true only if the listener was still
 * registered when the time ran out. scheduleUnregister defers removal to the next tick, and that
 * path completes the future with false.
 */
public class ManagedListener implements IManagedListener {
    private final Plugin plugin;
    private TimedListenerFuture future;
    private final IEventListenerManager eventListenerManager;

    public ManagedListener(Plugin plugin, IEventListenerManager eventListenerManager) {
        this.plugin = plugin;
        this.eventListenerManager = eventListenerManager;
    }

    @Override
    public boolean unregister() {
        boolean stillRegistered = false;
        val handlers = HandlerList.getRegisteredListeners(plugin);
        for (val handler : handlers) {
            if (handler.getListener().equals(this)) {
                stillRegistered = true;
                HandlerList.unregisterAll(this);
                eventListenerManager.removeListenerWithoutCompletingFuture(this);
            }
        }
        return stillRegistered;
    }

    @Override
    public TimedListenerFuture orAfter(long seconds) {
        future = new TimedListenerFuture(plugin, seconds);
        // Seconds become ticks at 20 per second, so 30 seconds becomes 600 ticks.
        Bukkit.getScheduler().runTaskLater(plugin, () -> future.complete(unregister()), seconds * 20);
        return future;
    }

    @Override
    public @Nullable TimedListenerFuture getFuture() {
        return future;
    }

    @Override
    public void scheduleUnregister() {
        Bukkit.getScheduler().runTask(plugin, () -> eventListenerManager.removeListener(this));
    }
}
