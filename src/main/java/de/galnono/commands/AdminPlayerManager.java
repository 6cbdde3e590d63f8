/*
 * Keeps one AdminPlayer per player UUID in a shared singleton map, so an admin's state persists
 * across commands.
 */
package de.galnono.commands;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

@Singleton
public class AdminPlayerManager implements AdminPlayerProvider {

    private final Map<UUID, AdminPlayer> players;

    public AdminPlayerManager() {
        players = new HashMap<>();
    }

    @Override
    public AdminPlayer getAdminPlayer(Player player) {
        // computeIfAbsent creates the entry on first lookup and returns the same instance
        // afterwards; nothing here removes entries.
        return players.computeIfAbsent(player.getUniqueId(), k -> new AdminPlayer(player.getUniqueId()));
    }
}
