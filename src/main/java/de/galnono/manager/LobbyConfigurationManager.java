/*
 * Holds the lobby configuration as a singleton. The constructor ties a ConfigHandler to the lobby
 * file name and passes it a default through init. get returns the held data, update swaps it and
 * saves, and reload rereads the file.
 */
package de.galnono.manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.config.ConfigHandler;
import de.galnono.api.core.config.EventType;
import de.galnono.config.AutomationData;
import de.galnono.config.ConfigFileNames;
import de.galnono.config.LobbyConfiguration;

import org.bukkit.plugin.Plugin;

@Singleton
public class LobbyConfigurationManager implements IReloadable {

    private final ConfigHandler<LobbyConfiguration> configHandler;
    @Inject
    public LobbyConfigurationManager(Plugin plugin) {
        configHandler = new ConfigHandler<>(plugin, ConfigFileNames.LobbyConfiguration.getFileName(), LobbyConfiguration.class);

        // Default: the four flags false, the number 5, AutomationData.DEFAULT and an empty
        // EventType array, so no event types are set.
        LobbyConfiguration defaultConfig = new LobbyConfiguration(
                false,
                false,
                false,
                false,
                5,
                AutomationData.DEFAULT,
                new EventType[0]
        );

        configHandler.init(defaultConfig);
    }

    public LobbyConfiguration get() {
        return configHandler.getData();
    }

    /**
     * Replaces the data first and then saves, so the file gets the new object.
     */
    public void update(LobbyConfiguration newConfig) {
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
