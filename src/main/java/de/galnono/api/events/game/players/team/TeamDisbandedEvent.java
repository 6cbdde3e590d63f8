/*
 * Team event reporting that a team was disbanded, together with the DisbandReason returned by
 * getDisbandReason; listeners register in its own static handler list.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamDisbandedEvent extends GameTeamEvent {

    private static final HandlerList handlers = new HandlerList();
    private final DisbandReason disbandReason;

    public TeamDisbandedEvent(@NotNull IGame game, IGameTeam team, DisbandReason reason) {
        super(game, team);
        this.disbandReason = reason;
    }

    public DisbandReason getDisbandReason() {
        return disbandReason;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * TooManyTeams is the only constant, so any non-null reason passed to the constructor is this
     * one.
     */
    public enum DisbandReason {
        TooManyTeams
    }
}
