/*
 * Event carrying only the finished game; getHandlers returns this class's own static list, so only
 * listeners registered for exactly this class receive it, not those registered for GameEvent.
 */
package de.galnono.api.events.game;

import de.galnono.api.game.IGame;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class GameFinishedEvent extends GameEvent {

    public GameFinishedEvent(IGame game) {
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
