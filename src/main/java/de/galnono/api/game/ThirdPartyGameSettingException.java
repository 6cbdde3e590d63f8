package de.galnono.api.game;

import de.galnono.api.modules.ISillyModule;

/**
 * Setting error shaped like CoreGameSettingException, but tied to an ISillyModule instead of a
 * plugin; the module is stored at construction and returned by a plain getter.
 */
public class ThirdPartyGameSettingException extends GameSettingException {

    private final ISillyModule sillyModule;

    public ThirdPartyGameSettingException(String message, String settingInventoryPath, ISillyModule sillyModule) {
        super(message, settingInventoryPath);
        this.sillyModule = sillyModule;
    }

    public ISillyModule getSillyModule() {
        return sillyModule;
    }

}
