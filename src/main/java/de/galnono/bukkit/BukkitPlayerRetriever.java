/*
 * Guice singleton that forwards player lookups to the static Bukkit server.
 */
package de.galnono.bukkit;

import com.google.inject.Singleton;

import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Singleton
public class BukkitPlayerRetriever implements PlayerRetriever {

    @SuppressWarnings("deprecation")
    @Override
    public Player retrievePlayerByUuid(@NotNull UUID uuid) {
        // Bukkit returns null when no online player has this UUID.
        return Bukkit.getPlayer(uuid);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Player retrievePlayerByName(@NotNull String name) {
        // Null when Bukkit finds no online player for the name.
        return Bukkit.getPlayer(name);
    }

    @Override
    public @NotNull Collection<? extends Player> retrieveOnlinePlayers() {
        return Bukkit.getOnlinePlayers();
    }
}
