/*
 * Looks up Bukkit players by UUID or by name, either of which may return null. Online players are
 * returned as a non-null collection.
 */
package de.galnono.guice.interfaces;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerRetriever {

    @Nullable Player retrievePlayerByUuid(@NotNull UUID uuid);

    @Nullable Player retrievePlayerByName(@NotNull String name);

    @NotNull Collection<? extends Player> retrieveOnlinePlayers();

}
