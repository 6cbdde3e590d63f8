/*
 * Keeps a per-player stack of menus reached by path, and reopens the previous menu when the
 * current one closes. Factories are stored under "pluginName:path". navigate looks up the entry,
 * checks the parameter against the registered type, updates the player's history, and then builds
 * and runs the Navigable. When that run's future completes, handleInventoryClose pops the top
 * entry and navigates to the new top.
 */
package de.galnono.navigation;

import com.google.inject.Singleton;

import de.galnono.api.inventory.Navigable;
import de.galnono.api.inventory.NavigationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

@Singleton
public class NavigationManagerImpl implements NavigationManager {

    private final Map<String, RegistryEntry<?>> registry = new HashMap<>();
    private final Map<UUID, List<HistoryEntry>> history = new HashMap<>();

    @Override
    public void register(Plugin plugin, String path, Supplier<Navigable> factory) {
        // Parameterless paths reuse the typed overload with Void, so any non-null parameter later
        // fails the type check.
        register(plugin, path, Void.class, v -> factory.get());
    }

    @Override
    public <T> void register(Plugin plugin, String path, Class<T> paramType, Function<T, Navigable> factory) {
        // Registering the same plugin and path again replaces the earlier factory.
        String namespacedPath = plugin.getName() + ":" + path;
        registry.put(namespacedPath, new RegistryEntry<>(paramType, factory));
    }

    @Override
    public void navigate(Plugin plugin, String path, Player player) {
        navigate(plugin.getName() + ":" + path, player, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void navigate(Plugin plugin, String path, Player player, T params) {
        navigate(plugin.getName() + ":" + path, player, params);
    }

    @Override
    public void navigate(String path, Player player) {
        navigate(path, player, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void navigate(String path, Player player, T params) {
        // Unknown paths are ignored without throwing and leave the history untouched.
        RegistryEntry<?> entry = registry.get(path);
        if (entry == null) return;

        // Validierung: Ein übergebener Parameter muss zum registrierten Typ passen
        if (params != null && !entry.type().isInstance(params)) {
            throw new IllegalArgumentException("Wrong parameter type for navigation to " + path);
        }
        // Validierung: Parameter ist Pflicht, wenn nicht Void
        if (!entry.type.equals(Void.class) && params == null) {
            throw new IllegalArgumentException("Missing parameter for navigation to " + path + " (expected: " + entry.type.getSimpleName() + ")");
        }

        List<HistoryEntry> userHistory = history.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());

        // Pfad bereits in der History suchen (Index)
        int index = indexOfPath(path, userHistory);

        // A new path is pushed; an existing one truncates everything above it. For example,
        // history [a, b, c] navigated to a becomes [a], holding a's new params.
        if (index == -1) {
            userHistory.add(new HistoryEntry(path, params));
        } else {
            userHistory.subList(index + 1, userHistory.size()).clear();
            // WICHTIG: Den gefundenen Eintrag mit den neuen Parametern überschreiben!
            userHistory.set(index, new HistoryEntry(path, params));
        }

        Function<T, Navigable> factory = (Function<T, Navigable>) entry.factory();
        // The close handler runs only once the future returned by execute completes.
        factory.apply(params).execute(player).thenAccept(v -> handleInventoryClose(player));
    }

    /**
     * Each path appears at most once, since navigate never appends a path already present, so the
     * first match is the only one.
     */
    private static int indexOfPath(String path, List<HistoryEntry> userHistory) {
        int index = -1;
        for (int i = 0; i < userHistory.size(); i++) {
            if (userHistory.get(i).path().equals(path)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void handleInventoryClose(Player player) {
        List<HistoryEntry> playerHistory = history.get(player.getUniqueId());
        if (playerHistory == null || playerHistory.isEmpty()) return;

        // Entferne das zuletzt besuchte Menü (es wurde gerade geschlossen)
        playerHistory.removeLast();

        // Closing the bottom menu leaves an empty history and reopens nothing.
        if (playerHistory.isEmpty()) return;

        // Hole das vorherige Menü und navigiere dorthin
        HistoryEntry previous = playerHistory.getLast();

        // previous is last, so navigate's existing-path branch clears nothing and overwrites it
        // with the same values.
        navigate(previous.path(), player, previous.params());
    }


    /**
     * type is Void.class for registrations made without a parameter.
     */
    private record RegistryEntry<T>(Class<T> type, Function<T, Navigable> factory) {
    }

    private record HistoryEntry(String path, Object params) {
    }

}
