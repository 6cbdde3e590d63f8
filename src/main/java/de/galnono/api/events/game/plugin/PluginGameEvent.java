package de.galnono.api.events.game.plugin;

import de.galnono.api.events.game.GameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.modules.ISillyModule;

/**
 * Abstract class for all plugin events that are related to the game module
 */
public abstract class PluginGameEvent extends GameEvent {

    /**
     * This is the module the event concerns. The constructor does not check it for null.
     */
    private final ISillyModule pluginModule;

    /**
     * Only subclasses create instances, so each event type can be told apart by its class.
     */
    protected PluginGameEvent(IGame game, ISillyModule pluginModule) {
        super(game);
        this.pluginModule = pluginModule;
    }

    public ISillyModule getPluginModule() {
        return pluginModule;
    }

}
