/*
 * Root of the game events: it stores the IGame passed up by each subclass constructor and exposes
 * it through the getter Lombok generates, while each event is fired through Bukkit's event system.
 */
package de.galnono.api.events.game;

import de.galnono.api.game.IGame;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class GameEvent extends Event {

    @Getter
    private final IGame game;

    protected GameEvent(IGame game) {
        this.game = game;
    }

    private static final HandlerList handlers = new HandlerList();

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit finds the handler list for a listener through this static method.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
