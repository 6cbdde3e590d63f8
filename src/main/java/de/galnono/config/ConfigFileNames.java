/*
 * Maps each configuration kind to the JSON file it is stored in; Lombok's @Getter provides
 * getFileName().
 */
package de.galnono.config;

import lombok.Getter;

@Getter
public enum ConfigFileNames {
    LobbyConfiguration("Lobby-Settings.json"),
    TeamConfiguration("Team-Settings.json"),
    MapConfiguration("Map-Settings.json"),
    CoreConfiguration("Core-Settings.json"),
    LootTableConfig("Loot-Table-Data.json"),
    PhasesConfiguration("Phases-Data.json");

    private final String fileName;

    ConfigFileNames(String fileName) {
        this.fileName = fileName;
    }
}
