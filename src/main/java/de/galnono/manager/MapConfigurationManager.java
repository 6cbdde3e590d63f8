/*
 * Holds the map configuration as a singleton. The constructor ties a ConfigHandler to the map file
 * name and passes init a default built from fixed values. get returns the held data, update
 * replaces it and saves, and reload rereads the file.
 */
package de.galnono.manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.config.ConfigHandler;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.config.ConfigFileNames;

import org.bukkit.plugin.Plugin;

@Singleton
public class MapConfigurationManager implements IReloadable {

    private final ConfigHandler<MapConfiguration> configHandler;

    @Inject
    public MapConfigurationManager(Plugin plugin) {
        configHandler = new ConfigHandler<>(plugin, ConfigFileNames.MapConfiguration.getFileName(), MapConfiguration.class);

        MapConfiguration defaultConfig = new MapConfiguration(
                100,
                "world",
                0.0,
                0.0,
                0.0
        );

        configHandler.init(defaultConfig);
    }

    public MapConfiguration get() {
        return configHandler.getData();
    }

    /**
     * Replaces the data before saving, so the new object is what gets written.
     */
    public void update(MapConfiguration newConfig) {
        configHandler.setData(newConfig);
        configHandler.save();
    }

    @Override
    public void reload() {
        configHandler.reload();
    }

    @Override
    public int getPriority() {
        return 0;
    }


}
