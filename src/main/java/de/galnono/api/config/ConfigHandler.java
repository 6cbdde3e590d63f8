package de.galnono.api.config;

import de.galnono.api.util.JsonConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Holds one config object in memory and syncs it with a JSON file through JsonConfig; call init
 * before using getData, which returns null until then.
 */
public class ConfigHandler<T> implements IReloadableConfig<T> {
    private final JsonConfig<T> jsonConfig;
    private final String fileName;
    private final Plugin plugin;
    /**
     * The loaded configuration data
     */
    private T data;

    /**
     * Creates a new {@link ConfigHandler} to manage a configuration file.
     *
     * @param plugin      The plugin to access the data folder.
     * @param fileName    the name of the file to be created.
     * @param configClass The class of the configuration object.
     */
    public ConfigHandler(Plugin plugin, String fileName, Class<T> configClass) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.jsonConfig = new JsonConfig<>(plugin, fileName, configClass);
    }

    /**
     * Whether the plug-in's jar holds a file of this name; the stream is only opened to find out.
     */
    private boolean hasBundledResource() throws IOException {
        try (InputStream resource = plugin.getResource(fileName)) {
            return resource != null;
        }
    }

    /**
     * Initializes the configuration file. Load from disk is preferred and if it fails, the default values are used.
     * If loading from disk fails, a backup of the broken configuration is created.
     *
     * @param defaultData The default data to be used if the configuration file does not exist or is corrupted.
     */
    public void init(T defaultData) {
        // Any exception from loading or saving lands in the catch, so a save failure in the try
        // also triggers the fallback and backup.
        try {
            // Attempt to load the config from disk using JsonConfig; a missing file without a
            // bundled resource loads as null, so the defaults below apply
            data = jsonConfig.exists() || hasBundledResource() ? jsonConfig.loadJson() : null;

            // If no data was loaded, set it to default and save it
            if (data == null) {
                // A null load is treated as a missing file, so defaults are written without a
                // backup.
                data = defaultData;
                jsonConfig.saveJson(data); // Ensure defaults are saved to the file
            }
        } catch (Exception e) {
            // Log the error
            plugin.getLogger().log(Level.SEVERE, "Failed to load configuration file '" + fileName + "'. Falling back to default values.", e);

            // Fallback to the provided default data
            data = defaultData;

            // create backup
            if (data != null) {
                // The backup must be made before saving, because saveJson overwrites the broken
                // file that would be copied.
                createBackup(fileName); // Backup the broken file
                // If this save throws, the exception leaves init, but data already holds the
                // defaults.
                jsonConfig.saveJson(data); // Ensure defaults are saved to the file
            }
        }
    }

    /**
     * Creates a backup file for the broken configuration file.
     *
     * @param fileName The name of the configuration file.
     */
    private void createBackup(String fileName) {
        // Only an existing file is backed up, so a missing file silently skips the copy.
        File configFile = new File(plugin.getDataFolder(), fileName);
        if (configFile.exists()) {
            File backupFile = new File(plugin.getDataFolder(), fileName + ".bak");
            try {
                if (!backupFile.getParentFile().exists()) {
                    backupFile.getParentFile().mkdirs();
                }
                // REPLACE_EXISTING keeps one .bak per file, so each new failure overwrites the
                // previous backup.
                Files.copy(configFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                plugin.getLogger().info("A backup of the broken configuration has been created at '" + backupFile.getName() + "'.");
            } catch (IOException ioException) {
                // Log the failure to backup
                plugin.getLogger().log(Level.SEVERE, "Failed to create a backup file for '" + fileName + "'!", ioException);
            }
        }
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    /**
     * Unlike init, reload has no fallback, so a null load or a thrown exception reaches the caller
     * and can leave data null.
     */
    @Override
    public void reload() {
        // Reload the configuration from disk
        data = jsonConfig.loadJson();
    }

    @Override
    public void save() {
        // This writes whatever is held, including null if no data was set or loaded.
        jsonConfig.saveJson(data);
    }
}
