/*
 * Adds lookups to the public action registry API: an entry by owning plugin and action ID or by
 * action class, one plugin's ID-to-entry map, and the map of all plugins; single-entry lookups
 * return null when nothing matches.
 */
package de.galnono.managers;

import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionRegistryAPI;

import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public interface PhaseActionRegistry extends PhaseActionRegistryAPI {

    @Nullable PhaseActionRegistryEntry<?, ?> getActionRegistryEntry(@NonNull Plugin plugin, @NonNull String actionId);

    @NotNull Map<String, PhaseActionRegistryEntry<?, ?>> getPluginPhaseActions(@NotNull Plugin plugin);

    @Nullable PhaseActionRegistryEntry<?, ?> getActionRegistryEntry(@NotNull Class<? extends PhaseAction> actionClass);

    @NotNull Map<Plugin, Map<String, PhaseActionRegistryEntry<?, ?>>> getAllPhaseActions();
}
