/*
 * Decides per event type whether a fallback is needed. It does this by scanning every enabled
 * plugin except the injected core for listener methods whose FallbackOverride annotation names
 * that type. isRequired scans a type only the first time it is asked and records it in
 * scannedTypes, while overrideCache maps each type to the plugins found overriding it. Enable
 * events clear scannedTypes so the next query rescans, and disable events only drop the disabled
 * plugin from every override set.
 */
package de.galnono.handlers.fallback;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.events.FallbackEvents;
import de.galnono.api.events.FallbackOverride;
import de.galnono.api.events.game.plugin.DisabledModuleGameEvent;
import de.galnono.api.events.game.plugin.EnabledModuleGameEvent;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

@Singleton
public class FallbackCheckerImpl implements FallbackChecker, Listener {

    private final SillyCore sillyCore;
    /**
     * Types whose entry in overrideCache reflects a finished scan; emptied by any plugin or module
     * enable event to force lazy rescans.
     */
    private final Set<FallbackEvents> scannedTypes = ConcurrentHashMap.newKeySet();
    private final Map<FallbackEvents, Set<Plugin>> overrideCache = new ConcurrentHashMap<>();

    @Inject
    public FallbackCheckerImpl(SillyCore sillyCore) {
        this.sillyCore = sillyCore;
    }

    @Override
    public boolean isRequired(FallbackEvents type) {
        if (!scannedTypes.contains(type)) {
            performFullScanForType(type);
            scannedTypes.add(type);
        }

        // A missing or empty set means no enabled plugin was found overriding the type, so the
        // fallback is required.
        Set<Plugin> overrides = overrideCache.get(type);
        return overrides == null || overrides.isEmpty();
    }

    private void performFullScanForType(FallbackEvents type) {
        overrideCache.remove(type);

        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            // The core itself is skipped, so its own annotated listeners never count as an
            // override.
            if (!plugin.isEnabled() || plugin.equals(sillyCore)) continue;

            for (RegisteredListener registered : HandlerList.getRegisteredListeners(plugin)) {
                Listener listener = registered.getListener();
                if (hasOverrideAnnotation(listener, type)) {
                    addOverrideToCache(type, plugin);
                    // One matching listener is enough to record the plugin, so its remaining
                    // listeners are not inspected.
                    break;
                }
            }
        }
    }

    private boolean hasOverrideAnnotation(Listener listener, FallbackEvents type) {
        // Only methods declared on the listener's concrete class are checked, not inherited ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            FallbackOverride anno = method.getAnnotation(FallbackOverride.class);
            if (anno != null && anno.value() == type) {
                return true;
            }
        }
        return false;
    }

    private void addOverrideToCache(FallbackEvents type, Plugin plugin) {
        overrideCache.computeIfAbsent(type, k -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        // No rescan happens here; removing the plugin can empty a set, which makes isRequired
        // return true again for that type.
        overrideCache.values().forEach(set -> set.remove(event.getPlugin()));
    }

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event) {
        scannedTypes.clear();
    }

    @EventHandler
    public void onModuleDisable(DisabledModuleGameEvent event) {
        overrideCache.values().forEach(set -> set.remove(event.getPluginModule().getJavaPlugin()));
    }

    @EventHandler
    public void onModuleEnable(EnabledModuleGameEvent event) {
        scannedTypes.clear();
    }

}
