package de.galnono.api.game;

import lombok.Getter;

import org.bukkit.plugin.Plugin;

/**
 * Setting error tied to a Bukkit plugin; Lombok generates getPlugin alongside the inherited
 * message and inventory path.
 */
public class CoreGameSettingException extends GameSettingException {

    @Getter
    private final Plugin plugin;

    public CoreGameSettingException(String message, String settingInventoryPath, Plugin plugin) {
        super(message, settingInventoryPath);
        this.plugin = plugin;
    }
}
