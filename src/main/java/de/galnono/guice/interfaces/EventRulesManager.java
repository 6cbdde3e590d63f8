/*
 * Turns phase event rules into per-plugin event blocking. It resolves the event class from the
 * rule's name and asks the listener manager to disallow or allow that event. An enabled rule
 * disallows the event, while a disabled or removed rule allows it again.
 */
package de.galnono.guice.interfaces;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.game.phases.IEventRule;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

@Singleton
public class EventRulesManager implements IEventRulesManager {

    @Inject
    IEventListenerManager eventListenerManager;

    @Override
    public void applyRule(IEventRule rule, Plugin plugin) {
        Class<? extends Event> eventClazz = eventListenerManager.getEventClass(rule.getName());
        if (rule.isEnabled()) {
            // An enabled rule does nothing for a disabled plugin.
            if (!plugin.isEnabled()) return;
            eventListenerManager.disallowEvent(eventClazz, plugin);
        } else {
            eventListenerManager.allowEvent(eventClazz, plugin);
        }
    }

    @Override
    public void removeRule(IEventRule rule, Plugin plugin) {
        Class<? extends Event> eventClazz = eventListenerManager.getEventClass(rule.getName());
        eventListenerManager.allowEvent(eventClazz, plugin);
    }
}
