package de.galnono.guice.factories;

import de.galnono.game.scoreboard.GameScoreboard;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.scoreboard.Criteria;

/**
 * Guice assisted-inject factory: callers supply the name, criteria, display and player id,
 * while the injector fills any remaining constructor dependencies.
 */
public interface GameScoreboardFactory {

    /**
     * Creates a new GameScoreboard instance with the given name, criteria, display component, and unique identifier.
     *
     * @param name        The name of the scoreboard.
     * @param criteria    The criteria for the scoreboard objective.
     * @param display     The component to display for the scoreboard objective.
     * @param playerId    The player the scoreboard belongs to.
     * @return A newly created GameScoreboard instance.
     */
    GameScoreboard create(String name, Criteria criteria, Component display, UUID playerId);

}
