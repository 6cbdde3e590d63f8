/*
 * Loads scoreboards.yml from the plugin data folder into three records: a default board, global
 * settings with an update interval, and boards for each phase keyed by section name. On first load
 * the file is created and filled from the bundled resource of the same name. reload() just calls
 * loadConfig() again. Until one of them has run, all three getters return null.
 */
package de.galnono.config;

import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.IReloadable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

@Singleton
public class ScoreboardConfig implements IReloadable {

    private GlobalSettings global;
    private ScoreboardSettings scoreboard;
    private Map<String, PhaseSettings> phases;

    public ScoreboardSettings getScoreboard() {
        return scoreboard;
    }

    public Map<String, PhaseSettings> getPhases() {
        return phases;
    }

    public GlobalSettings getGlobal() {
        return global;
    }

    @Override
    public void reload() {
        loadConfig();
    }

    public record ScoreboardSettings(String title, List<String> lines) {
    }

    public record PhaseSettings(boolean enabled, String title, List<String> lines) {
    }

    public record GlobalSettings(boolean enabled, int updateInterval) {
    }

    public void loadConfig() {
        createIfNotExists();
        File file = new File(SillyCore.getInstance().getDataFolder().getAbsolutePath(), "scoreboards.yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        // Lines are reversed, so configured lines [a, b, c] are stored as [c, b, a]. If the key is
        // missing, Bukkit returns an empty list and the shown title is used instead.
        ScoreboardSettings settings = new ScoreboardSettings(
                config.getString("scoreboard.title", "&6&lMein Server"),
                config.getStringList("scoreboard.lines").reversed()
        );

        GlobalSettings globalSettings = new GlobalSettings(
                config.getBoolean("global.enabled", true),
                config.getInt("global.update-interval", 20));

        Map<String, PhaseSettings> phases = new HashMap<>();
        // Without a phases section the map stays empty. Each direct child key becomes one entry,
        // and its enabled flag defaults to true.
        if (config.isConfigurationSection("phases")) {
            for (String phase : config.getConfigurationSection("phases").getKeys(false)) {
                String path = "phases." + phase + ".";
                PhaseSettings phaseSettings = new PhaseSettings(
                        config.getBoolean(path + "enabled", true),
                        config.getString(path + "title", "&6&lWelt-Board"),
                        config.getStringList(path + "lines").reversed()
                );
                phases.put(phase, phaseSettings);
            }
        }

        // All three fields are assigned only after every section has been parsed, so each reload
        // replaces the old values together at the end.
        this.scoreboard = settings;
        this.phases = phases;
        this.global = globalSettings;
    }

    /**
     * Writes the bundled default only when the file is absent, so edits on disk are never
     * overwritten. If the resource is missing, an empty file remains and loadConfig falls back to
     * its inline defaults.
     */
    private void createIfNotExists() {
        File file = new File(SillyCore.getInstance().getDataFolder().getAbsolutePath(), "scoreboards.yml");
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            InputStream src = SillyCore.getInstance().getResource("scoreboards.yml");
            if (src != null) {
                // The append flag is false, so the resource bytes replace the file's contents from
                // the start.
                try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
                    outputStream.write(src.readAllBytes());
                    outputStream.flush();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
