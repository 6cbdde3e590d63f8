/*
 * Resolves worlds through Bukkit by name or UUID, and resolves the entry world from the world name
 * held in MapConfiguration.
 */
package de.galnono.bukkit;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.core.config.MapConfiguration;
import de.galnono.guice.interfaces.WorldRetriever;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

@Singleton
public class BukkitWorldRetriever implements WorldRetriever {
    /**
     * A provider, so the configuration is requested on each getEntryWorld call rather than once at
     * construction.
     */
    private final Provider<MapConfiguration> mapConfigurationProvider;

    @Inject
    public BukkitWorldRetriever(Provider<MapConfiguration> mapConfigurationProvider) {
        this.mapConfigurationProvider = mapConfigurationProvider;
    }

    @Override
    public World getWorldByName(String name) {
        // Null when no loaded world has this name.
        return Bukkit.getWorld(name);
    }

    @Override
    public World getWorldByUuid(UUID uuid) {
        return Bukkit.getWorld(uuid);
    }

    @Override
    public @Nullable World getEntryWorld() {
        // Null when the configured world name matches no loaded world.
        return getWorldByName(mapConfigurationProvider.get().worldName());
    }
}
