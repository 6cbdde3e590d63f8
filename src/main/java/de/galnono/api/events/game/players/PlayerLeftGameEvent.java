/*
 * Event carrying the game and the participator who was removed from it. Its own static
 * HandlerList, returned by getHandlers, keeps its listeners apart from other participator events.
 */
package de.galnono.api.events.game.players;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PlayerLeftGameEvent extends PlayerGameEvent {

    private final static HandlerList handlers = new HandlerList();

    public PlayerLeftGameEvent(IGame game,
                               IParticipator removedParticipator) {
        super(game, removedParticipator);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
