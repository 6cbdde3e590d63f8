/*
 * Abstract team event adding the participant concerned to the game and team held by GameTeamEvent;
 * the join and leave subclasses supply all three values.
 */
package de.galnono.api.events.game.players.team;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.team.IGameTeam;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public abstract class ParticipantTeamEvent extends GameTeamEvent {

    private static final HandlerList handlers = new HandlerList();
    private final IParticipant participant;

    /**
     * Public although the class is abstract, so it is reached only through a subclass constructor.
     */
    public ParticipantTeamEvent(@NotNull IGame game, @NotNull IGameTeam team, @NotNull IParticipant participant) {
        super(game, team);
        this.participant = participant;
    }

    public @NotNull IParticipant getParticipant() {
        return participant;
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
