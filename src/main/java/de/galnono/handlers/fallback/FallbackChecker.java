package de.galnono.handlers.fallback;

import de.galnono.api.events.FallbackEvents;

/**
 * Service to decide whether SillyCore has to register its own fallback handler for an event type,
 * or whether another plugin overrides it with a {@code FallbackOverride} annotated listener method.
 */
public interface FallbackChecker {

    /**
     * Check if we need to register a fallback. The result is cached; the cache is rebuilt after
     * a plugin or module was enabled, and overrides are dropped when a plugin or module is disabled.
     *
     * @param type the type of the event
     * @return true if a fallback is required
     */
    boolean isRequired(FallbackEvents type);
}
