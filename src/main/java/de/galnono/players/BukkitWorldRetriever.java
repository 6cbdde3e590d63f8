/*
 * Resolves Bukkit worlds by name or UUID, and resolves the entry world from the map-center world
 * name stored in GeneralDataManager.
 */
package de.galnono.players;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.guice.interfaces.WorldRetriever;
import de.galnono.managers.GeneralDataManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

@Singleton
public class BukkitWorldRetriever implements WorldRetriever {

    private final GeneralDataManager generalDataManager;

    @Inject
    public BukkitWorldRetriever(GeneralDataManager generalDataManager) {
        this.generalDataManager = generalDataManager;
    }

    @Override
    public World getWorldByName(String worldName) {
        return Bukkit.getWorld(worldName);
    }

    @Override
    public World getWorldByUuid(UUID worldUUID) {
        return Bukkit.getWorld(worldUUID);
    }

    @Override
    @Nullable
    public World getEntryWorld() {
        // Reads the name on each call, so a change through setMapCenter applies at once. The
        // result is null when no loaded world has that name, including the default "world" if it
        // is absent.
        String configWorld = generalDataManager.getData().mapCenter().worldName();
        return Bukkit.getWorld(configWorld);
    }
}
