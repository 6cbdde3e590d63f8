/*
 * Signals that a single participator won a game; the game and participator are stored by
 * PlayerGameEvent. It declares its own static HandlerList for getHandlers to return, so its
 * listeners stay separate from other participator events.
 */
package de.galnono.api.events.game.players.win;

import de.galnono.api.events.game.players.PlayerGameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class VictoryPlayerEvent extends PlayerGameEvent {

    private static final HandlerList handlers = new HandlerList();

    public VictoryPlayerEvent(@NotNull IGame game,
                               @NotNull IParticipator participator) {
        super(game, participator);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
