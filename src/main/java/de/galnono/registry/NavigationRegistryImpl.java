/*
 * Keeps a map of screen factories keyed by "pluginName:path" and a per-player stack of opened
 * screens. navigate checks the parameter against the registered type, builds the Navigable from
 * the factory, pushes it onto the player's history and executes it. When that execution completes,
 * the top entry is popped and the one below it is executed again.
 */
package de.galnono.registry;

import com.google.inject.Singleton;

import de.galnono.api.inventory.Navigable;
import de.galnono.api.inventory.NavigationRegistry;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

@Singleton
public class NavigationRegistryImpl implements NavigationRegistry {

    /**
     * Each value pairs the factory with its parameter type; the wildcard is resolved by the
     * unchecked cast in navigate.
     */
    private final Map<String, RegistryEntry<?>> registry = new HashMap<>();
    private final Map<UUID, Deque<HistoryEntry>> history = new HashMap<>();

    @Override
    public void register(Plugin plugin, String path, Supplier<Navigable> factory) {
        // Parameterless screens are stored with Void.class, so only null passes their parameter
        // check, and the ignored argument v is always null.
        register(plugin, path, Void.class, v -> factory.get());
    }

    @Override
    public <T> void register(Plugin plugin, String path, Class<T> paramType, Function<T, Navigable> factory) {
        registry.put(plugin.getName() + ":" + path, new RegistryEntry<>(paramType, factory));
    }

    @Override
    public void navigate(Plugin plugin, String path, Player player) {
        navigate(plugin.getName() + ":" + path, player, null);
    }

    @Override
    public <T> void navigate(Plugin plugin, String path, Player player, T params) {
        navigate(plugin.getName() + ":" + path, player, params);
    }

    /**
     * Unlike the Plugin overloads, this overload and the one below take the already-qualified
     * "pluginName:path" key.
     */
    @Override
    public void navigate(String path, Player player) {
        navigate(path, player, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void navigate(String path, Player player, T params) {
        RegistryEntry<?> entry = registry.get(path);
        if (entry == null) {
            throw new IllegalArgumentException("No navigation entry found for path: " + path);
        }

        entry.throwIfInvalid(params, path);

        Deque<HistoryEntry> userHistory = history.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>());

        // The cast is backed by throwIfInvalid: params is either null or an instance of the
        // registered type.
        Navigable targetNavigable = ((Function<T, Navigable>) entry.factory()).apply(params);
        userHistory.addLast(new HistoryEntry(path, params, targetNavigable));
        // Completion of execute is treated as the screen closing, and handleInventoryClose then
        // removes the entry pushed just above.
        targetNavigable.execute(player).thenAccept(() -> handleInventoryClose(player));
    }

    @Override
    public void clearHistory(Player player) {
        history.remove(player.getUniqueId());
    }

    private void handleInventoryClose(Player player) {
        Deque<HistoryEntry> playerHistory = history.get(player.getUniqueId());
        if (playerHistory == null || playerHistory.isEmpty()) return;
        // Removes the closed screen, then re-runs the previous Navigable instance as stored,
        // without calling its factory again or pushing a new entry.
        playerHistory.removeLast();
        if (!playerHistory.isEmpty()) {
            playerHistory.getLast().navigable().execute(player);
        }
    }

    private record HistoryEntry(String path, Object params, Navigable navigable) {}

    private record RegistryEntry<T>(Class<T> type, Function<T, Navigable> factory) {

        /**
         * Example: for an Integer entry, the String "5" fails the first check and null fails the
         * second. For a Void entry any non-null value fails the first check, since no object is an
         * instance of Void.
         */
        public <T> void throwIfInvalid(T params, String path) {
            if (params != null && !type().isInstance(params)) {
                throw new IllegalArgumentException("Wrong parameter type for navigation to " + path);
            }
            if (!type.equals(Void.class) && params == null) {
                throw new IllegalArgumentException(
                        "Missing parameter for navigation to " + path + " (expected: " + type.getSimpleName() + ")");
            }
        }
    }
}
