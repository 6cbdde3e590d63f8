/*
 * Holds the team configuration as a singleton. The constructor ties a ConfigHandler to the team
 * file name and passes init a default. get returns the held data, update replaces and saves it,
 * and reload rereads the file.
 */
package de.galnono.manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.config.ConfigHandler;
import de.galnono.config.ConfigFileNames;
import de.galnono.config.TeamConfiguration;

import org.bukkit.plugin.Plugin;

@Singleton
public class TeamConfigurationManager implements IReloadable {

    private final ConfigHandler<TeamConfiguration> configHandler;
    @Inject
    public TeamConfigurationManager(Plugin plugin) {
        configHandler = new ConfigHandler<>(plugin, ConfigFileNames.TeamConfiguration.getFileName(), TeamConfiguration.class);

        // The defaults are a minimum of 1 and a maximum of 2 and a team-name file named
        // default.teamnames.txt.
        TeamConfiguration defaultTeamConfig = new TeamConfiguration(
                false,
                false,
                1,
                2,
                false,
                "default.teamnames.txt"
        );

        configHandler.init(defaultTeamConfig);
    }

    public TeamConfiguration get() {
        return configHandler.getData();
    }

    /**
     * Stores the new data before saving; in the other order, save would write the old data.
     */
    public void update(TeamConfiguration newConfig) {
        configHandler.setData(newConfig);
        configHandler.save();
    }

    @Override
    public void reload() {
        configHandler.reload();
    }

    /**
     * Returns 0, like every other configuration manager here, so priority does not put these
     * managers in any order among themselves.
     */
    @Override
    public int getPriority() {
        return 0;
    }


}
