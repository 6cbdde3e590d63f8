/*
 * Abstract base for game events about a single participator, adding it to what GameEvent carries.
 * Bukkit finds listeners through the static getHandlerList, so this class keeps its own
 * HandlerList, and getHandlers returns that same instance.
 */
package de.galnono.api.events.game.players;

import de.galnono.api.events.game.GameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class PlayerGameEvent extends GameEvent {

    /**
     * Subclasses declare their own static list, so this one only serves listeners registered
     * directly on this class.
     */
    private static final HandlerList handlers = new HandlerList();
    private final IParticipator participator;

    protected PlayerGameEvent(@NotNull IGame game, @NotNull IParticipator participator) {
        super(game);
        this.participator = participator;
    }

    @NotNull
    public IParticipator getParticipator() {
        return participator;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
