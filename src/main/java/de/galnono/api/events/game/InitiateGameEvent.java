/*
 * State-change event for starting a game, recording whether a player or the server triggered it
 * and, when a player did, which one.
 */
package de.galnono.api.events.game;

import de.galnono.api.game.IGame;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InitiateGameEvent extends StateChangeGameEvent {

    /**
     * May be null, as the annotation allows; the constructor stores it as given and does not
     * compare it with initiatorType.
     */
    @Nullable
    @Getter
    private final Player initiator;
    @Getter
    private final Initiator initiatorType;

    public enum Initiator {
        PLAYER, SERVER
    }

    public InitiateGameEvent(IGame game, Initiator initiatorType, @Nullable Player initiator) {
        super(game);
        this.initiator = initiator;
        this.initiatorType = initiatorType;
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
