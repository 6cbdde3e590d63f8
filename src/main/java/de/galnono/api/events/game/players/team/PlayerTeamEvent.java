/*
 * Abstract base for team events that concern one participator, storing it beside the game and team
 * passed up to GameTeamEvent. It keeps a static HandlerList for Bukkit registration. Subclasses
 * declare their own lists and override getHandlers, so firing a subclass event uses the subclass
 * list rather than this one.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class PlayerTeamEvent extends GameTeamEvent {

    private final static HandlerList handlers = new HandlerList();

    private final IParticipator participator;

    public PlayerTeamEvent(@NotNull IGame game,
                           @NotNull IGameTeam team,
                           @NotNull IParticipator participator) {
        super(game, team);
        this.participator = participator;
    }

    @NotNull
    public IParticipator getParticipator() {
        return participator;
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
