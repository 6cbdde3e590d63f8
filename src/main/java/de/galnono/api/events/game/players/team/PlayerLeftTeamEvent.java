/*
 * Event for a participator leaving a team within a game, passing all three required arguments up
 * to PlayerTeamEvent. It declares a static HandlerList and getHandlers returns it, so Bukkit
 * dispatches it only to listeners registered for this exact class.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PlayerLeftTeamEvent extends PlayerTeamEvent {

    private static final HandlerList handlers = new HandlerList();

    public PlayerLeftTeamEvent(@NotNull IGame game,
                               @NotNull IGameTeam team,
                               @NotNull IParticipator participator) {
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
