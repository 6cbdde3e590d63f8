/*
 * Extends the module API with lookup by name, separate lists of enabled and disabled modules, and
 * switching a module on or off. Because getModule may return null, callers must check its result
 * before using it.
 */
package de.galnono.guice.interfaces;

import de.galnono.api.core.IModuleManagerApi;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.PhaseAction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface IModuleManager extends IModuleManagerApi {

    @Nullable ISillyModule getModule(String name);

    List<ISillyModule> getModules();

    List<ISillyModule> getEnabledModules();

    List<ISillyModule> getDisabledModules();

    List<PhaseAction> getPhaseActions(ISillyModule module);

    void disableModule(ISillyModule module);

    void enableModule(ISillyModule module);

    boolean isModuleEnabled(ISillyModule module);
}
