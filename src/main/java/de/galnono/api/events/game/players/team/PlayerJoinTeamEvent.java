/*
 * Event for a participator joining a team within a game; the participator is held by
 * PlayerTeamEvent and the team by GameTeamEvent. Its own static HandlerList, returned by
 * getHandlers, keeps its listeners separate from the other team events.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PlayerJoinTeamEvent extends PlayerTeamEvent {

    private static final HandlerList handlers = new HandlerList();

    public PlayerJoinTeamEvent(@NotNull IGame game, IGameTeam team, IParticipator participator) {
        super(game, team, participator);
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
