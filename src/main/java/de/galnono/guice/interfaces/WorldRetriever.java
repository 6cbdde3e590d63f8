package de.galnono.guice.interfaces;

import java.util.UUID;

import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

/**
 * World lookups return null rather than throwing when no matching world exists, so callers must
 * handle a missing world.
 */
public interface WorldRetriever {
    /**
     * Get a world by its name.
     *
     * @param name The name of the world to retrieve.
     * @return The world with the given name, or null if it does not exist.
     */
    @Nullable World getWorldByName(String name);

    /**
     * Get a world by its UUID.
     *
     * @param uuid The UUID of the world to retrieve.
     * @return The world with the given UUID, or null if it does not exist.
     */
    @Nullable World getWorldByUuid(UUID uuid);

    /**
     * Retrieves the entry world.
     *
     * @return The entry world, or null if none is available.
     */
    @Nullable World getEntryWorld();
}
