/*
 * Contract for applying a phase event rule for a plugin and removing it again.
 */
package de.galnono.guice.interfaces;

import de.galnono.api.game.phases.IEventRule;

import org.bukkit.plugin.Plugin;

public interface IEventRulesManager {

    void applyRule(IEventRule rule, Plugin plugin);

    void removeRule(IEventRule rule, Plugin plugin);

}
