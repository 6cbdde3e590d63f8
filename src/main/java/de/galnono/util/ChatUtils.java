package de.galnono.util;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class ChatUtils {

	/**
	 * Clears the chat for a given player by sending 20 empty lines.
	 *
	 * @param player The player whose chat should be cleared.
	 */
	public static void clearChatForPlayer(Player player) {
		// Twenty empty lines push earlier messages out of the visible chat area.
		for (int i = 0; i < 20; i++) {
			player.sendMessage(Component.empty());
		}
	}
}
