/*
 * Tracks registered plugin modules, which of them are disabled, and the phase actions each one
 * contributes. Registration hands a module the core and then either enables it or records it as
 * disabled, depending on the plugin names in the core configuration. Enabling and disabling call
 * into the module, adjust the disabled list, write every disabled name back through the
 * configuration manager, then publish a game event. Enabled state is derived: a module counts as
 * enabled whenever it is absent from the disabled list.
 */
package de.galnono.modules;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.events.game.plugin.DisabledModuleGameEvent;
import de.galnono.api.events.game.plugin.EnabledModuleGameEvent;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.game.IGame;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.PhaseAction;
import de.galnono.config.CoreConfiguration;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.IModuleManager;
import de.galnono.manager.CoreConfigurationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ModuleManager implements IModuleManager {

    /**
     * Kept in registration order; an instance appears at most once, checked by identity in
     * registerModule.
     */
    private final List<ISillyModule> modules;
    /**
     * Phase actions per module; a module's list is created the first time an action is registered
     * for it.
     */
    private final Map<ISillyModule, List<PhaseAction>> phaseActions;
    /**
     * Source of truth for enabled state and for the names persisted to the configuration.
     */
    private final List<ISillyModule> disabledModules;
    private final IEventListenerManager eventListenerManager;
    private final EventPublisher eventPublisher;
    private final CoreConfigurationManager coreConfigurationManager;
    private final ISillyCore sillyCore;
    private final IGame game;

    @Inject
    public ModuleManager(ISillyCore sillyCore, IEventListenerManager eventListenerManager, EventPublisher eventPublisher, IGame game, CoreConfigurationManager coreConfigurationManager) {
        this.eventListenerManager = eventListenerManager;
        this.eventPublisher = eventPublisher;
        this.sillyCore = sillyCore;
        this.game = game;
        this.coreConfigurationManager = coreConfigurationManager;
        this.modules = new ArrayList<>();
        this.disabledModules = new ArrayList<>();
        this.phaseActions = new HashMap<>();


        // Each configured name is resolved case-insensitively through getModule, and names that
        // match no registered module are skipped.
        List<String> disabled = this.coreConfigurationManager.get().disabledModules();
        if (disabled != null) {
            disabled.forEach(m -> {
                ISillyModule module = getModule(m);
                if (module == null) {
                    return;
                }
                disabledModules.add(module);
            });
        }
    }

    @Override
    public void registerModule(@NotNull ISillyModule module) {
        // Identity comparison, so a second call with the same instance does nothing, while a
        // different but equal instance is still added.
        if (modules.stream().noneMatch(m -> m == module)) {
            modules.add(module);
            module.registerModule(sillyCore);
            List<String> disabled = coreConfigurationManager.get().disabledModules();
            // Unlike getModule, this name check is case-sensitive, since List.contains compares
            // with String.equals.
            if (disabled != null && disabled.contains(module.getJavaPlugin().getName())) {
                disabledModules.add(module);
            } else {
                module.enableModule();
            }
        }
    }

    @Override
    public List<ISillyModule> getModules() {
        return Collections.unmodifiableList(modules);
    }

    @Override
    public List<ISillyModule> getEnabledModules() {
        // Builds a fresh mutable copy on each call; removeAll matches disabled entries by equals.
        List<ISillyModule> enabledModules = new ArrayList<>(modules);
        enabledModules.removeAll(disabledModules);
        return enabledModules;
    }

    @Override
    public List<ISillyModule> getDisabledModules() {
        return List.copyOf(disabledModules);
    }

    @Override
    public ISillyModule getModule(String pluginName) {
        for (ISillyModule module : modules) {
            if (module.getJavaPlugin().getName().equalsIgnoreCase(pluginName)) {
                return module;
            }
        }
        return null;
    }

    @Override
    public void registerPhaseAction(PhaseAction action, ISillyModule module) {
        List<PhaseAction> list = phaseActions.computeIfAbsent(module, k -> new ArrayList<>());
        // Throws only when a different action reuses an existing id, and registering an equal
        // action again is ignored: with action A of id x stored, an unequal B of id x throws,
        // while A again changes nothing.
        if (list.stream().anyMatch(existing -> Objects.equals(existing.getId(), action.getId())) && !list.contains(action)) {
            throw new IllegalArgumentException("Duplicate action id: " + action.getId());
        }
        if (!list.contains(action))
            list.add(action);
    }

    @Override
    public List<PhaseAction> getPhaseActions(ISillyModule module) {
        // Hands back the stored list itself for known modules, but an immutable empty list
        // otherwise.
        return phaseActions.getOrDefault(module, Collections.emptyList());
    }

    @Override
    public void disableModule(ISillyModule module) {
        // Listeners are cleared before the module is told to disable, and the event goes out only
        // after the disabled list and configuration already reflect the change.
        eventListenerManager.clearEventsForPlugin(module.getJavaPlugin());
        module.disableModule();
        if (!disabledModules.contains(module)) {
            disabledModules.add(module);
        }
        // The new configuration holds only the disabled plugin names, rebuilt from the whole list
        // each time.
        coreConfigurationManager.update(new CoreConfiguration(
                disabledModules.stream().map(t -> t.getJavaPlugin().getName()).toList()
        ));
        eventPublisher.publish(new DisabledModuleGameEvent(game, module));
    }

    @Override
    public void enableModule(ISillyModule module) {
        module.enableModule();
        // List.remove drops only the first occurrence; disableModule adds each module at most once,
        // so a single enable suffices.
        disabledModules.remove(module);
        coreConfigurationManager.update(new CoreConfiguration(
                disabledModules.stream().map(t -> t.getJavaPlugin().getName()).toList()
        ));
        eventPublisher.publish(new EnabledModuleGameEvent(game, module));
    }

    @Override
    public boolean isModuleEnabled(ISillyModule module) {
        // Also true for a module that was never registered.
        return !disabledModules.contains(module);
    }
    
}
