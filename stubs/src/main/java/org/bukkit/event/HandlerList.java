// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The listeners of one event class, run in the order of their priority.
 */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(RegisteredListener listener) {
        // Unlike Bukkit, which throws IllegalStateException when a listener is registered that is
        // already in the list, this stub adds it again, so that listener then runs twice per
        // event.
        listeners.add(listener);
    }

    public void unregister(RegisteredListener listener) {
        listeners.remove(listener);
    }

    public void unregister(Listener listener) {
        listeners.removeIf(l -> l.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] sorted = listeners.toArray(new RegisteredListener[0]);
        Arrays.sort(sorted, Comparator.comparing(RegisteredListener::getPriority));
        return sorted;
    }

    public static void unregisterAll(Listener listener) {
        ALL.forEach(h -> h.unregister(listener));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(h -> h.unregister(plugin));
    }

    public static List<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        List<RegisteredListener> result = new ArrayList<>();
        ALL.forEach(h -> h.listeners.stream().filter(l -> l.getPlugin() == plugin).forEach(result::add));
        return result;
    }
}
