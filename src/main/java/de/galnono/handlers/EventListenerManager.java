/*
 * Registers plugin-owned listeners with the server's plugin manager, either to block an event type
 * or to run a callback until it reports success, and keeps its own records so they can be removed
 * again. Each registration is also applied to every loaded subclass of the given type under the
 * same listener object, and batchChildren records which subclasses came in with which parent. The
 * set of known event types is loaded lazily by the first call that needs it. allowEvent undoes
 * only blocking registrations; listeners from listenUntilSuccess leave through removeListener,
 * normally one tick after their executor returns true.
 */
package de.galnono.handlers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.events.handling.ConditionalEventExecutor;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.events.handling.TimedListenerFuture;
import de.galnono.guice.interfaces.EventLoader;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jline.utils.Log;

@Singleton
public class EventListenerManager implements IEventListenerManager {
    /**
     * Null until the first ensureInitialized call fills it; every method that reads it either
     * calls ensureInitialized first or is only reached from one that did.
     */
    protected Set<Class<? extends Event>> availableEvents;
    /**
     * Maps event type, then owning plugin, to that plugin's listeners for exactly this type. The
     * lists are copy-on-write, so the removal loops below can delete from a list while iterating
     * over it.
     */
    private final Map<Class<? extends Event>, Map<Plugin, List<IManagedListener>>> eventListeners = new ConcurrentHashMap<>();
    // plugin -> parent event -> child events that were registered together with the parent
    private final Map<Plugin, Map<Class<? extends Event>, Set<Class<? extends Event>>>> batchChildren = new ConcurrentHashMap<>();
    // the listeners that block an event (disallowEvent); allowEvent removes only these
    private final Set<IManagedListener> blockingListeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static final Logger LOGGER = Logger.getLogger(EventListenerManager.class.getName());
    private final EventLoader loader;
    /**
     * Volatile so the unsynchronized first check in ensureInitialized sees the value written
     * inside the lock. It stays false after a failed load, so the next call tries again.
     */
    private volatile boolean initialized = false;

    @Inject
    public EventListenerManager(EventLoader loader) {
        this.loader = loader;
    }

    /**
     * Double-checked lazy load: only the first caller that gets past the lock asks the loader. The
     * returned set must be mutable, because two types are removed from it.
     */
    private void ensureInitialized() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    try {
                        availableEvents = loader.loadAvailableEvents();
                        // Both command events implement Cancellable, so registerListener still
                        // accepts them when they are named directly. This removal only keeps them
                        // out of subclass expansion and getEventClass lookups.
                        availableEvents.removeAll(List.of(PlayerCommandPreprocessEvent.class, ServerCommandEvent.class));
                        Log.info("Available events contains AsyncChatEvent: {0}", availableEvents.contains(AsyncChatEvent.class));
                        initialized = true;
                    } catch (Exception e) {
                        Log.error("Failed to initialize TemporaryEventListener", e);
                        // A loader failure is rethrown unchecked before the calling allow,
                        // disallow, listen or lookup method has registered anything.
                        throw new RuntimeException("Failed to initialize TemporaryEventListener", e);
                    }
                }
            }
        }
    }

    /**
     * Order matters: the type is first dropped from any parent batch, then its blocking listeners
     * are unregistered, then each loaded subclass goes through the same steps by recursion.
     * Example: after disallowEvent(P) registered listener L for P and its subclass C,
     * allowEvent(P) unregisters L from the server for both types at once. The recursive
     * allowEvent(C) then removes C from P's batch set, drops that now empty batch, and clears L
     * from C's map entry.
     */
    @Override
    public void allowEvent(Class<? extends Event> eventType, Plugin plugin) {
        ensureInitialized();
        removeEventFromBatchChildren(eventType, plugin);
        unregisterListeners(eventType, plugin);
        allowChildEvents(eventType, plugin);
    }

    /**
     * Walks every batch the plugin recorded, so a type that came in as a child of several parents
     * leaves all of them. Parents whose child set becomes empty are collected during the loop and
     * removed after it, and the plugin's entry goes once no batches remain.
     */
    private void removeEventFromBatchChildren(Class<? extends Event> eventType, Plugin plugin) {
        Map<Class<? extends Event>, Set<Class<? extends Event>>> pluginBatches = batchChildren.get(plugin);
        if (pluginBatches == null) return;

        List<Class<? extends Event>> emptyParents = new ArrayList<>();
        for (Map.Entry<Class<? extends Event>, Set<Class<? extends Event>>> entry : pluginBatches.entrySet()) {
            Class<? extends Event> parent = entry.getKey();
            Set<Class<? extends Event>> children = entry.getValue();
            if (children.remove(eventType)) {
                unregisterListeners(eventType, plugin);
            }
            if (children.isEmpty()) {
                emptyParents.add(parent);
            }
        }
        emptyParents.forEach(pluginBatches::remove);
        if (pluginBatches.isEmpty()) {
            batchChildren.remove(plugin);
        }
    }

    /**
     * Covers indirect subtypes as well as direct ones. Each recursive call walks that subtype's
     * own subtypes again, and later visits find nothing left to remove.
     */
    private void allowChildEvents(Class<? extends Event> eventType, Plugin plugin) {
        availableEvents.stream()
                .filter(eventType::isAssignableFrom)
                .filter(c -> !c.equals(eventType))
                .forEach(child -> allowEvent(child, plugin));
    }

    /**
     * HandlerList.unregisterAll drops the blocking listener from every handler list, including the
     * subclass types registered under the same object, but only this type's map entry is cleaned
     * here. The other entries are cleaned when allowChildEvents reaches those types. Empty plugin
     * lists, and then empty type entries, are removed so that isAllowedEvent stops reporting them.
     */
    private void unregisterListeners(Class<? extends Event> type, Plugin plugin) {
        Map<Plugin, List<IManagedListener>> pluginListeners = eventListeners.get(type);
        if (pluginListeners != null) {
            List<IManagedListener> listeners = pluginListeners.get(plugin);
            if (listeners != null) {
                // The plugin's other listeners of this type, such as a running phase action's, stay.
                listeners.stream().filter(blockingListeners::contains).forEach(blockingListener -> {
                    listeners.remove(blockingListener);
                    HandlerList.unregisterAll(blockingListener);
                });
                if (listeners.isEmpty()) {
                    pluginListeners.remove(plugin);
                }
            }
            if (pluginListeners.isEmpty()) {
                eventListeners.remove(type);
            }
        }
    }

    /**
     * Must run on the server's main thread; otherwise it throws IllegalStateException before
     * anything is registered. Unlike disallowEvent, the listener is not put into
     * blockingListeners, so allowEvent leaves it in place.
     */
    @Override
    public <T extends Event> IManagedListener listenUntilSuccess(
            Class<T> eventType,
            Plugin plugin,
            @NotNull ConditionalEventExecutor<T> executor
    ) {
        ensureInitialized();
        ensureMainThread();

        ManagedListener wrappedListener = new ManagedListener(plugin, this);
        EventExecutor wrapper = createSuccessEventExecutor(eventType, executor);

        registerListener(eventType, plugin, wrappedListener, wrapper);
        processChildEvents(eventType, plugin, wrappedListener, wrapper);

        return wrappedListener;
    }

    private void ensureMainThread() {
        if (!Bukkit.getServer().isPrimaryThread()) {
            throw new IllegalStateException("An temporary event listener must be registered on the main thread");
        }
    }

    private <T extends Event> EventExecutor createSuccessEventExecutor(
            Class<T> eventType,
            ConditionalEventExecutor<T> executor
    ) {
        // Calls are skipped when the listener is not a ManagedListener or the event is not an
        // instance of the requested type. Exceptions from the callback are logged and swallowed,
        // so a callback that throws keeps listening. On true, removal is only scheduled for a
        // later tick, so another matching event before then runs the callback again.
        return (listener, event) -> {
            if (listener instanceof ManagedListener wrapped) {
                try {
                    if (eventType.isInstance(event)) {
                        T typedEvent = eventType.cast(event);
                        boolean executionSuccess = executor.execute(wrapped, typedEvent);
                        if (executionSuccess) {
                            wrapped.scheduleUnregister();
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Error in BooleanEventExecutor", e);
                }
            }
        };
    }

    @Override
    public IManagedListener disallowEvent(Class<? extends Event> eventType, Plugin plugin) {
        return disallowEvent(eventType, plugin, createDefaultDisallowExecutor(eventType, plugin));
    }

    private EventExecutor createDefaultDisallowExecutor(Class<? extends Event> eventType, Plugin plugin) {
        // Events that are not Cancellable, which registerListener accepts when they are in the
        // loaded set, pass through untouched.
        return (listener, event) -> {
            if (event instanceof Cancellable cancellable) {
                cancellable.setCancelled(true);
                LOGGER.log(Level.FINE, "Event {0} cancelled by {1}",
                        new Object[]{eventType.getSimpleName(), plugin.getName()});
            }
        };
    }

    /**
     * Adding the listener to blockingListeners before registering it is what lets allowEvent
     * remove it later. The weak set lets an entry vanish once nothing else references the
     * listener. No main-thread check is made here.
     */
    @Override
    public IManagedListener disallowEvent(Class<? extends Event> eventType, Plugin plugin, EventExecutor executor) {
        ensureInitialized();
        IManagedListener listener = new ManagedListener(plugin, this);
        blockingListeners.add(listener);
        registerListener(eventType, plugin, listener, executor);
        processChildEvents(eventType, plugin, listener, executor);
        return listener;
    }

    /**
     * If a type fails both checks, only a warning is logged and nothing is registered for that
     * type. processChildEvents still registers its loaded subclasses, and the caller still gets
     * the listener back.
     */
    private void registerListener(
            Class<? extends Event> eventType,
            Plugin plugin,
            IManagedListener listener,
            EventExecutor executor
    ) {
        // Types outside the loaded set are still accepted if Cancellable, under the same listener
        // object that is handed back to the caller.
        if (availableEvents.contains(eventType)) {
            addAndRegisterListener(eventType, plugin, listener, executor);
        } else if (Cancellable.class.isAssignableFrom(eventType)) {
            addAndRegisterListener(eventType, plugin, listener, executor);
        } else {
            LOGGER.log(Level.WARNING, "Event {0} is not supported", eventType.getSimpleName());
        }
    }

    private void addAndRegisterListener(
            Class<? extends Event> eventType,
            Plugin plugin,
            IManagedListener listener,
            EventExecutor executor
    ) {
        // The tracking entry is added before the server registration. HIGHEST priority runs these
        // executors after all lower-priority handlers, with only MONITOR handlers running later.
        eventListeners
                .computeIfAbsent(eventType, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>())
                .add(listener);

        Bukkit.getPluginManager().registerEvent(
                eventType,
                listener,
                EventPriority.HIGHEST,
                executor,
                plugin
        );
    }

    /**
     * All subclass registrations share the parent's listener object and executor, so a single
     * unregisterAll on that object removes them together. A batch is recorded only when at least
     * one subclass exists, and a repeat call for the same parent merges into the existing set.
     */
    private void processChildEvents(
            Class<? extends Event> eventType,
            Plugin plugin,
            IManagedListener listener,
            EventExecutor executor
    ) {
        List<Class<? extends Event>> children = getChildEvents(eventType);
        if (!children.isEmpty()) {
            addBatchChildren(plugin, eventType, children);
            children.forEach(child -> addAndRegisterListener(child, plugin, listener, executor));
        }
    }

    /**
     * Includes indirect subclasses. Example: with A, B extends A and C extends B all loaded,
     * getChildEvents(A) returns B and C, and getChildEvents(B) returns C.
     */
    private List<Class<? extends Event>> getChildEvents(Class<? extends Event> eventType) {
        return availableEvents.stream()
                .filter(eventType::isAssignableFrom)
                .filter(c -> !c.equals(eventType))
                .toList();
    }

    private void addBatchChildren(Plugin plugin, Class<? extends Event> eventType, List<Class<? extends Event>> children) {
        batchChildren
                .computeIfAbsent(plugin, p -> new ConcurrentHashMap<>())
                .computeIfAbsent(eventType, e -> ConcurrentHashMap.newKeySet())
                .addAll(children);
    }

    /**
     * Unregisters every listener the plugin owns for any type and forgets its batches. No futures
     * are completed, and entries in blockingListeners are left to the weak set.
     */
    @Override
    public void clearEventsForPlugin(Plugin plugin) {
        eventListeners.values().forEach(pluginListeners -> {
            List<IManagedListener> listeners = pluginListeners.remove(plugin);
            if (listeners != null) {
                listeners.forEach(HandlerList::unregisterAll);
            }
        });
        batchChildren.remove(plugin);
    }

    /**
     * True whenever the plugin has any tracked listener for exactly this type, whether it blocks
     * or came from listenUntilSuccess. Subclasses are not consulted.
     */
    @Override
    public boolean isAllowedEvent(Class<? extends Event> eventType, Plugin plugin) {
        Map<Plugin, List<IManagedListener>> pluginListeners = eventListeners.get(eventType);
        return pluginListeners != null && pluginListeners.containsKey(plugin);
    }

    /**
     * Matches simple names without regard to case, so classes from different packages can collide
     * and the first one in the set's iteration order wins. Returns null when nothing matches,
     * including for the two excluded command events.
     */
    @Override
    public Class<? extends Event> getEventClass(String name) {
        ensureInitialized();
        return availableEvents.stream()
                .filter(event -> event.getSimpleName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void removeListener(@NotNull Listener l) {
        // Runs the per-type removal for every tracked type. The first type where the listener is
        // found already unregisters it from the server, and later types only clean up its
        // remaining map entries.
        eventListeners.keySet().forEach(eventType -> removeListener(l, eventType));
    }

    @Override
    public void removeListener(@NotNull Listener l, @NotNull Class<? extends Event> eventType) {
        Map<Plugin, List<IManagedListener>> pluginListenerMap = eventListeners.get(eventType);
        if (pluginListenerMap == null) {
            return;
        }
        for (Map.Entry<Plugin, List<IManagedListener>> entry : pluginListenerMap.entrySet()) {
            Plugin plugin = entry.getKey();
            List<IManagedListener> listeners = entry.getValue();
            for (IManagedListener listener : listeners) {
                if (listener.equals(l)) {
                    // Only this listener leaves the map; the plugin entry goes once it is empty.
                    listeners.remove(listener);
                    if (listeners.isEmpty()) pluginListenerMap.remove(plugin);
                    HandlerList.unregisterAll(l);
                    if (l instanceof IManagedListener wrappedListener) {
                        TimedListenerFuture future = wrappedListener.getFuture();
                        if (future != null) {
                            future.complete(false);
                        }
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void removeListenerWithoutCompletingFuture(@NotNull Listener l, @NotNull Class<? extends Event> eventType) {
        Map<Plugin, List<IManagedListener>> pluginListenerMap = eventListeners.get(eventType);
        if (pluginListenerMap != null) {
            pluginListenerMap.values().forEach(listeners -> {
                if (listeners.removeIf(managed -> managed.equals(l))) {
                    HandlerList.unregisterAll(l);
                }
            });
            pluginListenerMap.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        }
    }

    @Override
    public void removeListenerWithoutCompletingFuture(@NotNull IManagedListener listener) {
        eventListeners.keySet().forEach(eventType -> removeListenerWithoutCompletingFuture(listener, eventType));
    }

    @Override
    public void reload() {
        eventListeners.values().forEach(pluginMap ->
                pluginMap.values().forEach(listeners ->
                        listeners.forEach(HandlerList::unregisterAll)
                )
        );
        eventListeners.clear();
        batchChildren.clear();
        blockingListeners.clear();
        LOGGER.info("EventListenerManager reloaded and all listeners unregistered.");
    }

    @Override
    public int getPriority() {
        return 100;
    }
}
