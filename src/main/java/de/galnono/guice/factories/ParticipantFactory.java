/*
 * Wraps a Bukkit Player as the game's IParticipant through injection.
 */
package de.galnono.guice.factories;

import de.galnono.api.game.players.IParticipant;

import org.bukkit.entity.Player;

public interface ParticipantFactory {

    IParticipant createParticipant(Player player);

}
