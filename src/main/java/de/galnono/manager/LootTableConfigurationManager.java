/*
 * Holds the loot table configuration as a singleton. The constructor ties a ConfigHandler to its
 * file name and passes init a default. get reads the held data, update stores and saves a new one,
 * and reload rereads the file.
 */
package de.galnono.manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.config.ConfigHandler;
import de.galnono.config.ConfigFileNames;
import de.galnono.config.LootTableConfig;

import java.util.List;

import org.bukkit.plugin.Plugin;

@Singleton
public class LootTableConfigurationManager implements IReloadable {

    private final ConfigHandler<LootTableConfig> configHandler;
    @Inject
    public LootTableConfigurationManager(Plugin plugin) {
        configHandler = new ConfigHandler<>(plugin, ConfigFileNames.LootTableConfig.getFileName(), LootTableConfig.class);

        // The default has no entries; List.of() gives an immutable empty list.
        LootTableConfig defaultConfig = new LootTableConfig(List.of());

        configHandler.init(defaultConfig);
    }

    public LootTableConfig get() {
        return configHandler.getData();
    }

    public void update(LootTableConfig newConfig) {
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
