/*
 * Fetches the placeholder expansion from the core's Guice injector and registers it with
 * PlaceholderAPI; without an injector nothing is registered.
 */
package de.galnono.papi;

import com.google.inject.Injector;

import de.galnono.SillyCore;

public class PlaceholderAPIHandler {

    public static void register() {
        Injector injector = SillyCore.getInjector();
        if (injector != null) {
            SillyCoreExpansions expansion = injector.getInstance(SillyCoreExpansions.class);
            expansion.register();
        }
    }
}
