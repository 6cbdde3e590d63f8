package de.galnono.api.events.game.plugin;

import de.galnono.api.game.IGame;
import de.galnono.api.modules.ISillyModule;

/**
 * Fired when a module is enabled for a game; handler lookup is inherited from PluginGameEvent.
 */
public class EnabledPluginGameEvent extends PluginGameEvent {

    /**
     * Constructor for the EnabledPluginGameEvent class.
     *
     * @param game         The game associated with this event.
     * @param pluginModule The plugin module associated with this event.
     */
    public EnabledPluginGameEvent(IGame game, ISillyModule pluginModule) {
        super(game, pluginModule);
    }
}
