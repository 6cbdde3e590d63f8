/*
 * Runs a reload pass or a reset pass over every injected reloadable or resettable, then over every
 * module's actions. Each call is wrapped on its own, so one failure is logged with the failing
 * class's simple name and the remaining calls still run. Resettables run in the set's own
 * iteration order, while reloadables follow an order fixed once at construction.
 */
package de.galnono;

import com.google.inject.Inject;

import de.galnono.api.IReloadable;
import de.galnono.api.IResettable;
import de.galnono.guice.interfaces.IModuleManager;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public class CoreReloader {
    private final List<IReloadable> reloadables;
    private final Set<IResettable> resettables;
    private final IModuleManager moduleManager;
    private final Logger logger;

    @Inject
    public CoreReloader(Set<IReloadable> reloadables, Set<IResettable> resettables, IModuleManager moduleManager, Logger logger) {
        // Sorted once here by ascending priority, so a reloadable with priority 10 runs before one
        // with 50; equal priorities have no guaranteed order because the source is a set.
        this.reloadables = reloadables.stream()
                .sorted(Comparator.comparingInt(IReloadable::getPriority))
                .toList();
        this.resettables = resettables;
        this.moduleManager = moduleManager;
        this.logger = logger;
    }

    public void reloadConfigurations() {
        for (IReloadable reloadable : reloadables) {
            try {
                reloadable.reload();
            } catch (Exception e) {
                logger.error("Error while reloading {}", reloadable.getClass().getSimpleName(), e);
            }
        }

        // Module actions reload only after every core reloadable has been attempted, whether or
        // not it failed.
        moduleManager.getModules().forEach(module -> {
            try {
                module.getModuleActions().reload();
            } catch (Exception e) {
                logger.error("Error while reloading {}", module.getClass().getSimpleName(), e);
            }
        });
        logger.info("All reloadable have been reloaded.");
    }

    public void resetGame() {
        for (IResettable resettable : resettables) {
            try {
                resettable.reset();
            } catch (Exception e) {
                logger.error("Error while resetting {}", resettable.getClass().getSimpleName(), e);
            }
        }
        // As with reloading, modules are reset only after all core resettables.
        moduleManager.getModules().forEach(module -> {
            try {
                module.getModuleActions().reset();
            } catch (Exception e) {
                logger.error("Error while resetting {}", module.getClass().getSimpleName(), e);
            }
        });
        logger.info("All resettable have been reset.");
    }
}
