/*
 * Event carrying the game and the participator who was added to it. It declares its own static
 * HandlerList and returns it from getHandlers, so firing it reaches only listeners registered for
 * this class.
 */
package de.galnono.api.events.game.players;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PlayerJoinedGameEvent extends PlayerGameEvent {

    private final static HandlerList handlers = new HandlerList();

    public PlayerJoinedGameEvent(@NotNull IGame game,
                                 @NotNull IParticipator addedParticipator) {
        super(game, addedParticipator);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
