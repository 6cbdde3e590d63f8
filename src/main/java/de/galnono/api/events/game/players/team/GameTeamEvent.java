/*
 * Event about one team in a game, pairing the game with an IGameTeam read through getTeam; the
 * class is concrete, and TeamVictoryEvent, which does not override getHandlers, is dispatched
 * through this class's handler list.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.events.game.GameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class GameTeamEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    private final IGameTeam team;

    public GameTeamEvent(@NotNull IGame game, IGameTeam team) {
        super(game);
        this.team = team;
    }

    public @NotNull IGameTeam getTeam() {
        return team;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
