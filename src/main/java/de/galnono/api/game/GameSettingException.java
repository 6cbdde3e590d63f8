package de.galnono.api.game;

import lombok.Getter;

/**
 * Checked base exception that pairs a message with a setting inventory path, exposed through a
 * getter that Lombok generates.
 */
public abstract class GameSettingException extends Exception {

    @Getter
    private final String settingInventoryPath;

    public GameSettingException(String message, String settingInventoryPath) {
        super(message);
        this.settingInventoryPath = settingInventoryPath;
    }
}
