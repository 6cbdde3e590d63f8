/*
 * Factory contract that turns a Bukkit Player into an IParticipator.
 */
package de.galnono.guice.factories;

import de.galnono.api.game.players.IParticipator;

import org.bukkit.entity.Player;

public interface ParticipatorFactory {
    IParticipator createParticipator(Player player);
}
