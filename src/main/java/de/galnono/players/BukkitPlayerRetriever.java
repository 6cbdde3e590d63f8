/*
 * Looks players up through Bukkit's static server API. Both single lookups return null when no
 * matching player is online. retrieveOnlinePlayers returns Bukkit's current online-player
 * collection.
 */
package de.galnono.players;

import com.google.inject.Singleton;

import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Singleton
public class BukkitPlayerRetriever implements PlayerRetriever {

    @Override
    public Player retrievePlayerByUuid(@NotNull final UUID uuid) {
        return Bukkit.getPlayer(uuid);
    }

    @Override
    public Player retrievePlayerByName(@NotNull final String name) {
        return Bukkit.getPlayer(name);
    }

    @Override
    public @NotNull Collection<? extends Player> retrieveOnlinePlayers() {
        return Bukkit.getOnlinePlayers();
    }
}
