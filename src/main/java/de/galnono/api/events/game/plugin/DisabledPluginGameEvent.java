package de.galnono.api.events.game.plugin;

import de.galnono.api.game.IGame;
import de.galnono.api.modules.ISillyModule;

/**
 * Fired when a module is disabled for a game; handler lookup is inherited from PluginGameEvent.
 */
public class DisabledPluginGameEvent extends PluginGameEvent {

    /**
     * Constructor for the DisabledPluginGameEvent class.
     *
     * @param game         The game associated with this event.
     * @param pluginModule The plugin module associated with this event.
     */
    public DisabledPluginGameEvent(IGame game, ISillyModule pluginModule) {
        super(game, pluginModule);
    }
}
