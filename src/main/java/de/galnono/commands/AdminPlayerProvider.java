/*
 * Lookup contract that returns the AdminPlayer state for a Bukkit player.
 */
package de.galnono.commands;

import org.bukkit.entity.Player;

public interface AdminPlayerProvider {
    AdminPlayer getAdminPlayer(Player player);
}
