/*
 * Game event that only passes a game and a module to PluginGameEvent, which stores both.
 */
package de.galnono.api.events.game.plugin;

import de.galnono.api.game.IGame;
import de.galnono.api.modules.ISillyModule;

public class EnabledModuleGameEvent extends PluginGameEvent {
    public EnabledModuleGameEvent(IGame game, ISillyModule pluginModule) {
        super(game, pluginModule);
    }
}
