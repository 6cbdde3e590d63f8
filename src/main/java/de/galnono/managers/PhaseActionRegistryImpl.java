/*
 * Registers phase actions per plugin and reads their metadata from class annotations. Each
 * registration stores one PhaseActionRegistryEntry under the owning plugin and the action ID from
 * @PhaseActionId. The other annotations supply name, description, material, execution policy and
 * category, with defaults when they are absent. Configurable actions also get their config record
 * type, checked by ConfigValidator, and a default config, and their stored configs are then loaded
 * through ConfigurablePhaseActionDataManager. The getters hand out read-only views of the same
 * map.
 */
package de.galnono.managers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionCategory;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.annotations.PhaseActionExecutionPolicy;
import de.galnono.api.annotations.PhaseActionFormattedDescription;
import de.galnono.api.annotations.PhaseActionFormattedName;
import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.annotations.PhaseActionMaterial;
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.managers.PhaseAction;
import de.galnono.config.ConfigValidator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

@Singleton
public class PhaseActionRegistryImpl implements PhaseActionRegistry {

    /**
     * Plugin to action ID to entry. Registering an ID twice for one plugin replaces the earlier
     * entry, while the same ID under two plugins gives two separate entries.
     */
    private final Map<Plugin, Map<String, PhaseActionRegistryEntry<?, ?>>> registry = new HashMap<>();
    private final ConfigurablePhaseActionDataManager configurablePhaseActionDataManager;

    @Inject
    public PhaseActionRegistryImpl(ConfigurablePhaseActionDataManager configurablePhaseActionDataManager) {
        this.configurablePhaseActionDataManager = configurablePhaseActionDataManager;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <ActionClass extends PhaseAction> void register(Plugin plugin, Class<ActionClass> actionClass, Supplier<ActionClass> supplier) {
        // The raw entry type is needed because the factory takes Object. It ignores that argument
        // and calls the supplier, so each factory call yields whatever the supplier returns; the
        // config class and default stay null.
        registry.computeIfAbsent(plugin, k -> new HashMap<>()).put(getID(actionClass), new PhaseActionRegistryEntry(
                actionClass,
                null,
                null,
                config -> supplier.get(),
                getExecutionPolicy(actionClass),
                getName(actionClass),
                getDescription(actionClass),
                getMaterial(actionClass),
                getActionCategory(actionClass)
        ));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <ConfigClass extends Record, ActionClass extends ConfigurablePhaseAction<ConfigClass>> void register(Plugin plugin, Class<ActionClass> actionClass, Function<ConfigClass, ActionClass> factory, Supplier<ConfigClass> defaultConfigSupplier) {
        // The config type is taken from the class's generic superclass rather than passed in, e.g.
        // a class extending ConfigurablePhaseAction<FooConfig> yields FooConfig.
        Class<?> configClass = extractConfigClass(actionClass);
        registerWithConfig(plugin, actionClass, (Class<ConfigClass>) configClass, factory, defaultConfigSupplier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ConfigClass extends Record, ActionClass extends ConfigurablePhaseAction<ConfigClass>> void registerWithConfig(Plugin plugin, Class<ActionClass> actionClass, Class<ConfigClass> configClass, Function<ConfigClass, ActionClass> factory, Supplier<ConfigClass> defaultConfigSupplier) {
        // All annotation reads and the validation happen before the put, so a missing
        // @PhaseActionId or a rejected config class throws and leaves the registry unchanged.
        String name = getName(actionClass);
        Material material = getMaterial(actionClass);
        String description = getDescription(actionClass);
        String actionId = getID(actionClass);
        PhaseActionExecution executionPolicy = getExecutionPolicy(actionClass);
        ActionCategory actionCategory = getActionCategory(actionClass);
        ConfigValidator.validateConfigClass(configClass);
        // defaultConfigSupplier is called once here, so every use of the entry shares this one
        // default object; the factory casts the Object it receives back to the config type.
        registry.computeIfAbsent(plugin, k -> new HashMap<>()).put(actionId, new PhaseActionRegistryEntry<>(
                actionClass,
                configClass,
                defaultConfigSupplier.get(),
                conf -> factory.apply((ConfigClass) conf),
                executionPolicy,
                name,
                description,
                material,
                actionCategory
        ));
        // Runs after the put, so the entry for actionId is already in the registry when the
        // configs are loaded.
        configurablePhaseActionDataManager.loadActionConfigs(plugin, actionId);
    }

    @Override
    public @Nullable PhaseActionRegistryEntry<?, ?> getActionRegistryEntry(@NonNull Plugin plugin, @NonNull String actionId) {
        // An unknown plugin falls back to an empty map, so the lookup returns null instead of
        // throwing.
        return registry.getOrDefault(plugin, Collections.emptyMap()).get(actionId);
    }

    @Override
    public @NotNull Map<String, PhaseActionRegistryEntry<?, ?>> getPluginPhaseActions(@NotNull Plugin plugin) {
        // For a known plugin this is a read-only view of its live map, so later registrations show
        // up in it. For an unknown plugin it wraps an empty map that never changes.
        return Collections.unmodifiableMap(registry.getOrDefault(plugin, Collections.emptyMap()));
    }

    @Override
    public @Nullable PhaseActionRegistryEntry<?, ?> getActionRegistryEntry(@NotNull Class<? extends PhaseAction> actionClass) {
        // Searches every plugin. If the same class is registered under several plugins or IDs,
        // which entry is returned depends on HashMap iteration order.
        return registry.values().stream()
                .flatMap(map -> map.values().stream())
                .filter(entry -> entry.actionClass().equals(actionClass))
                .findFirst()
                .orElse(null);
    }

    @Override
    public @NotNull Map<Plugin, Map<String, PhaseActionRegistryEntry<?, ?>>> getAllPhaseActions() {
        // Only the outer map is wrapped. The inner maps are the registry's own, so the view
        // reflects later registrations.
        return Collections.unmodifiableMap(registry);
    }

    private Class<?> extractConfigClass(Class<?> actionClass) {
        Type type = actionClass.getGenericSuperclass();
        // Walks up the superclass chain until it reaches the parameterized
        // ConfigurablePhaseAction<X>. Any step that is neither that nor a plain Class ends in the
        // exception, which covers the top of the chain, where getGenericSuperclass returns null,
        // and also a generic intermediate superclass such as Base<X>.
        while (!(type instanceof ParameterizedType pt) || !pt.getRawType().equals(ConfigurablePhaseAction.class)) {
            if (!(type instanceof Class<?> clazz)) {
                throw new IllegalArgumentException("Class " + actionClass.getName() + " does not extend ConfigurablePhaseAction with a concrete type parameter!");
            }
            type = clazz.getGenericSuperclass();
        }
        // After the loop, pt is bound to ConfigurablePhaseAction<X>. X is cast to Class, so it
        // must be a concrete class and not a type variable.
        return (Class<?>) pt.getActualTypeArguments()[0];
    }

    private String getID(Class<?> clazz) {
        // The ID is the only required annotation; without it every register method throws before
        // storing anything.
        if (!clazz.isAnnotationPresent(PhaseActionId.class)) {
            throw new IllegalStateException("Phase " + clazz.getPackageName() + "." + clazz.getSimpleName() + " requires @" + PhaseActionId.class.getSimpleName() + " annotation!");
        }
        return clazz.getAnnotation(PhaseActionId.class).value();
    }

    private ActionCategory getActionCategory(Class<?> actionClass) {
        if (actionClass.isAnnotationPresent(PhaseActionCategory.class)) {
            return actionClass.getAnnotation(PhaseActionCategory.class).value();
        }
        return ActionCategory.DEFAULT;
    }

    /**
     * Name, description and material are optional and come back null when their annotation is
     * absent, which the entry record allows.
     */
    private String getDescription(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(PhaseActionFormattedDescription.class)) {
            return null;
        }
        return clazz.getAnnotation(PhaseActionFormattedDescription.class).value();
    }

    private String getName(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(PhaseActionFormattedName.class)) {
            return null;
        }
        return clazz.getAnnotation(PhaseActionFormattedName.class).value();
    }

    private Material getMaterial(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(PhaseActionMaterial.class)) {
            return null;
        }
        return clazz.getAnnotation(PhaseActionMaterial.class).value();
    }

    private PhaseActionExecution getExecutionPolicy(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(PhaseActionExecutionPolicy.class)) {
            return PhaseActionExecution.SINGLE_INSTANCE;
        }
        return clazz.getAnnotation(PhaseActionExecutionPolicy.class).value();
    }
}
