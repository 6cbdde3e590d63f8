/*
 * Immutable description of one registered phase action: its class, its optional config record type
 * and default, a factory that builds the action from a config object, and its display and
 * execution metadata.
 */
package de.galnono.managers;

import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.managers.PhaseAction;

import java.util.function.Function;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * configClass and defaultConfig are null for actions registered without configuration, and their
 * factory ignores its argument.
 */
public record PhaseActionRegistryEntry<C, A extends PhaseAction>(
        @NotNull Class<A> actionClass,
        @Nullable Class<C> configClass,
        @Nullable C defaultConfig,
        @NotNull Function<Object, A> factory,
        @NotNull PhaseActionExecution phaseActionExecution,
        @Nullable String name,
        @Nullable String description,
        @Nullable Material material,
        @NotNull ActionCategory actionCategory
) {
}
