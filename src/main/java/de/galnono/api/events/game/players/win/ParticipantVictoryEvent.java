/*
 * Bukkit event that carries a game and a participant, both stored by ParticipantGameEvent;
 * getHandlers and getHandlerList share one static handler list for the whole class.
 */
package de.galnono.api.events.game.players.win;

import de.galnono.api.events.game.players.ParticipantGameEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ParticipantVictoryEvent extends ParticipantGameEvent {

    private static final HandlerList handlers = new HandlerList();

    public ParticipantVictoryEvent(@NotNull IGame game, @NotNull IParticipant participant) {
        super(game, participant);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks up this static method by reflection when listeners for this event are
     * registered.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
