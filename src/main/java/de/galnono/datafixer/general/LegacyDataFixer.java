/*
 * Migrates three legacy JSON files in the plugin data folder into the newer per-area configuration
 * files. fixAll runs the general, loot table and phases migrations in that order. Each migration
 * returns early when its old file is absent, copies it to a numbered .bak backup, reads it with
 * the shared ObjectMapper, writes version-1 files through writeAsFile, and then deletes the old
 * file. The general file is split into team, map and lobby files, while the loot table and phase
 * files have their top-level arrays wrapped under a key. reload reruns the whole migration.
 */
package de.galnono.datafixer.general;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.config.ConfigFileNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NonNull;

@Singleton
public class LegacyDataFixer implements IReloadable {

    /**
     * Legacy names are resolved directly inside the plugin data folder; once a migration succeeds,
     * its file is deleted, so later runs skip it.
     */
    private static final String generalOldFileName = "general.json";
    private static final String lootTableOldFileName = "lootTables.json";
    private static final String phaseOldFileName = "phases.json";

    private final ObjectMapper objectMapper;

    private final Plugin plugin;

    @Inject
    public LegacyDataFixer(Plugin plugin, ObjectMapper objectMapper) {
        this.plugin = plugin;
        this.objectMapper = objectMapper;
    }

    /**
     * The migrations are independent, but a read failure in one throws a RuntimeException, so the
     * migrations after it are not reached in this call.
     */
    public void fixAll() {
        fixGeneralConfig();
        fixLootTableData();
        fixPhasesData();
    }



    private void fixGeneralConfig() {
        // The backup is taken before reading so the original contents survive the delete at the
        // end of this method.
        File oldConfigFile = new File(plugin.getDataFolder() + File.separator + generalOldFileName);
        if (!oldConfigFile.exists()) {
            return;
        }
        plugin.getLogger().info("Fixing legacy configuration file " + generalOldFileName);
        // A failed backup is only logged, so the migration still proceeds.
        copyAndNameToBackupWithOptionalNumber(oldConfigFile);
        try {
            JsonNode oldConfig = objectMapper.reader().readTree(new FileInputStream(oldConfigFile));

            // All three targets come from the one parsed tree; each reads its own keys with
            // path(), so a missing section yields MissingNode and the defaults apply.
            fixTeamNode(oldConfig);
            fixMapNode(oldConfig);
            fixLobbyNode(oldConfig);

        } catch (IOException e) {
            // Read errors are rethrown unchecked, which skips the delete below and leaves the old
            // file in place for the next run.
            throw new RuntimeException(e);
        }
        oldConfigFile.delete();
    }

    /**
     * path() returns MissingNode for absent keys, so asBoolean and asInt fall back to the defaults
     * given here; with no "player-settings" section, maintenance is false and rejoin and spectate
     * are true.
     */
    private void fixLobbyNode(JsonNode oldConfig) {
        JsonNode oldPlayersNode = oldConfig.path("player-settings");
        ObjectNode lobbyNode = objectMapper.createObjectNode();
        lobbyNode.put("maintenance-enabled", oldPlayersNode.path("maintenance").asBoolean(false));
        lobbyNode.put("rejoin-enabled", oldPlayersNode.path("allow-rejoin").asBoolean(true));
        lobbyNode.put("spectate-enabled", oldPlayersNode.path("allow-spectating").asBoolean(true));
        // participation-optional and start-delay are read from the top level, not from
        // player-settings; start-delay is 60 when absent.
        lobbyNode.put("participation-optional", oldConfig.path("participation-optional").asBoolean(false));
        lobbyNode.put("start-delay", oldConfig.path("start-delay").asInt(60));
        lobbyNode.put("version", 1);

        // get() is used here instead of path(), so absence gives null; only an object form is
        // converted, and any other shape yields an empty array.
        JsonNode oldDisallowedNode = oldConfig.get("disallowed-in-lobby");
        ArrayNode disallowedArray = objectMapper.createArrayNode();
        if (oldDisallowedNode != null && oldDisallowedNode.isObject()) {
            // Only keys whose value reads as true are kept; for example {"a": true, "b": false}
            // becomes ["a"].
            for (Map.Entry<String, JsonNode> field : oldDisallowedNode.properties()) {
                String eventName = field.getKey();
                boolean isDisallowed = field.getValue().asBoolean(false);
                if (!isDisallowed) {
                    continue;
                }
                disallowedArray.add(eventName);
            }
        }
        lobbyNode.set("disallowed-events", disallowedArray);
        writeAsFile(lobbyNode, new File(plugin.getDataFolder() + File.separator + ConfigFileNames.LobbyConfiguration.getFileName()));
    }

    private void fixMapNode(JsonNode oldConfig) {
        JsonNode oldMapNode = oldConfig.path("map-center");
        ObjectNode mapNode = objectMapper.createObjectNode();
        // The radius comes from the top level, while the world name and coordinates come from
        // map-center and default to "world" at (0, 64, 0).
        mapNode.put("border-radius", oldConfig.path("border-radius").asInt(100));
        mapNode.put("name", oldMapNode.path("worldName").asText("world"));
        mapNode.put("center-x", oldMapNode.path("x").asDouble(0));
        mapNode.put("center-y", oldMapNode.path("y").asDouble(64));
        mapNode.put("center-z", oldMapNode.path("z").asDouble(0));
        mapNode.put("version", 1);

        writeAsFile(mapNode, new File(plugin.getDataFolder() + File.separator + ConfigFileNames.MapConfiguration.getFileName()));
    }

    private void fixTeamNode(JsonNode oldConfig) {
        JsonNode oldTeamNode = oldConfig.path("team-configuration");
        ObjectNode teamNode = objectMapper.createObjectNode();
        // Team defaults are enabled true, random false, size 1 to 4 and friendly fire false.
        teamNode.put("enabled", oldTeamNode.path("teams-enabled").asBoolean(true));
        teamNode.put("random", oldTeamNode.path("random-teams").asBoolean(false));
        teamNode.put("players-max", oldTeamNode.path("max-team-size").asInt(4));
        teamNode.put("players-min", oldTeamNode.path("min-team-size").asInt(1));
        teamNode.put("friendly-fire", oldTeamNode.path("friendly-fire").asBoolean(false));
        // The names file sits at the top level of the old config, not inside team-configuration.
        teamNode.put("team-names-file", oldConfig.path("team-names-file").asText("default.teamnames.txt"));
        teamNode.put("version", 1);

        writeAsFile(teamNode, new File(plugin.getDataFolder() + File.separator + ConfigFileNames.TeamConfiguration.getFileName()));
    }

    /**
     * Pretty-prints the node over the target file; write errors are logged as severe and not
     * rethrown, so the caller carries on.
     */
    private void writeAsFile(JsonNode node, File file) {
        try {
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(file, node);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not write configuration to file " + file.getName() + " in " + file.getAbsolutePath());
        }
    }

    private void fixLootTableData() {
        File oldConfigFile = new File(plugin.getDataFolder() + File.separator + lootTableOldFileName);
        if (!oldConfigFile.exists()) {
            return;
        }
        plugin.getLogger().info("Fixing legacy configuration file " + lootTableOldFileName);
        copyAndNameToBackupWithOptionalNumber(oldConfigFile);
        try {
            ObjectNode objectNode = objectMapper.createObjectNode();
            objectNode.put("version", 1);
            // The old root must be a JSON array; any other root makes this cast throw
            // ClassCastException, which is not caught here and also skips the delete.
            ArrayNode arrayNode = (ArrayNode) objectMapper.reader().readTree(new FileInputStream(oldConfigFile));
            objectNode.set("loot-tables", arrayNode);
            // The result has the shape {"version": 1, "loot-tables": [ ...old array... ]}.
            writeAsFile(objectNode, new File(plugin.getDataFolder() + File.separator + ConfigFileNames.LootTableConfig.getFileName()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        oldConfigFile.delete();
    }

    private void fixPhasesData() {
        File oldConfigFile = new File(plugin.getDataFolder() + File.separator + phaseOldFileName);
        if (!oldConfigFile.exists()) {
            return;
        }
        plugin.getLogger().info("Fixing legacy configuration file " + phaseOldFileName);
        copyAndNameToBackupWithOptionalNumber(oldConfigFile);
        try {
            ObjectNode objectNode = objectMapper.createObjectNode();
            objectNode.put("version", 1);
            // Same shape as the loot table migration, with the old array placed under "phases".
            ArrayNode arrayNode = (ArrayNode) objectMapper.reader().readTree(new FileInputStream(oldConfigFile));
            objectNode.set("phases", arrayNode);
            writeAsFile(objectNode, new File(plugin.getDataFolder() + File.separator + ConfigFileNames.PhasesConfiguration.getFileName()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        oldConfigFile.delete();
    }

    /**
     * Creates a backup of the specified file with a .bak extension.
     * If a backup file with the same name already exists, it increments a counter.
     * The backup file is created in the same directory as the original file.
     * The original file remains unchanged.
     *
     * @param file The file to create a backup for
     */
    private void copyAndNameToBackupWithOptionalNumber(File file) {
        // Returns silently for null, missing or non-regular files, so no backup is made in those
        // cases.
        if (file == null || !file.exists() || !file.isFile()) return;

        String originalName = file.getName();
        // The parent may be null for a bare relative name; nextFreeBackupFile then resolves the
        // backup against the working directory.
        File parentDir = file.getParentFile();

        File backupFile = nextFreeBackupFile(originalName, parentDir);

        try {
            // COPY_ATTRIBUTES keeps file attributes such as the modification time.
            // REPLACE_EXISTING is not set, but the target was chosen as a name that did not exist.
            Files.copy(file.toPath(), backupFile.toPath(),
                    StandardCopyOption.COPY_ATTRIBUTES);
            plugin.getLogger().info("Created backup of file: " + backupFile.getAbsolutePath());
        } catch (IOException e) {
            plugin.getLogger().severe("Could not create backup of file: " + file.getAbsolutePath());
            plugin.getLogger().severe("Error: " + e.getMessage());
        }
    }

    /**
     * Builds "<name>.bak" first and then numbered variants; for "general.json" it tries
     * "general.json.bak", then "general_1.json.bak", "general_2.json.bak", and so on.
     */
    private static @NonNull File nextFreeBackupFile(String originalName, File parentDir) {
        int dotIndex = originalName.lastIndexOf('.');
        String baseName;
        String extension;

        // Requiring dotIndex > 0 means a name like ".hidden" keeps its whole name as the base,
        // with no extension split off.
        if (dotIndex > 0) {
            baseName = originalName.substring(0, dotIndex);
            extension = originalName.substring(dotIndex);
        } else {
            baseName = originalName;
            extension = "";
        }

        // Create initial target file
        String newFileName = baseName + extension + ".bak";
        File backupFile = parentDir != null ?
                new File(parentDir, newFileName) : new File(newFileName);

        int counter = 1;
        // Counters are probed from 1 upward until a name that does not yet exist is found.
        while (backupFile.exists()) {
            newFileName = baseName + "_" + counter + extension + ".bak";
            backupFile = parentDir != null ?
                    new File(parentDir, newFileName) : new File(newFileName);
            counter++;
        }
        return backupFile;
    }

    @Override
    public void reload() {
        fixAll();
    }

    @Override
    public int getPriority() {
        return -1;
    }
}
