/*
 * Abstract middle layer shared by the initiate, prepared and start events; it adds no state, only
 * its own static handler list returned by getHandlers.
 */
package de.galnono.api.events.game;

import de.galnono.api.game.IGame;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class StateChangeGameEvent extends GameEvent {

    protected StateChangeGameEvent(IGame game) {
        super(game);
    }

    private static final HandlerList handlers = new HandlerList();

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
