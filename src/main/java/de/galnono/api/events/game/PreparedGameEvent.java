/*
 * State-change event carrying only the game; listeners receive it only by registering for this
 * class, because getHandlers returns this class's own static list.
 */
package de.galnono.api.events.game;

import de.galnono.api.game.IGame;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PreparedGameEvent extends StateChangeGameEvent {

    public PreparedGameEvent(IGame game) {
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
