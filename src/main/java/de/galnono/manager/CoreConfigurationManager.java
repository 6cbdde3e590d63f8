/*
 * Holds the core configuration as a singleton. The constructor binds a ConfigHandler to the core
 * file name and passes it a default object through init. After that, get reads the held data,
 * update replaces and writes it, and reload rereads the file.
 */
package de.galnono.manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.config.ConfigHandler;
import de.galnono.config.ConfigFileNames;
import de.galnono.config.CoreConfiguration;

import org.bukkit.plugin.Plugin;

@Singleton
public class CoreConfigurationManager implements IReloadable {

    private final ConfigHandler<CoreConfiguration> configHandler;

    @Inject
    public CoreConfigurationManager(Plugin plugin) {
        configHandler = new ConfigHandler<>(plugin, ConfigFileNames.CoreConfiguration.getFileName(), CoreConfiguration.class);

        CoreConfiguration defaultConfig = new CoreConfiguration(null);
        configHandler.init(defaultConfig);
    }

    public CoreConfiguration get() {
        return configHandler.getData();
    }

    /**
     * setData must come before save, or save would write the old data.
     */
    public void update(CoreConfiguration newConfig) {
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
