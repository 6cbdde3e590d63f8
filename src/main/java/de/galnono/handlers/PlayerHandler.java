package de.galnono.handlers;

import com.google.inject.Inject;

import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Turns player deaths during a running game into disqualifications instead of normal deaths.
 */
public class PlayerHandler implements Listener {

    private final IGame game;
    private final IParticipantManager participantManager;

    @Inject
    public PlayerHandler(IGame game, IParticipantManager participantManager) {
        this.game = game;
        this.participantManager = participantManager;
    }


    /**
     * HIGHEST priority lets lower-priority listeners cancel the death first; a cancelled event is
     * then left alone.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player deadPlayer = e.getPlayer();
        // Null when the death was not caused by a player, so the killer participant is looked up
        // with a null id.
        Player killer = deadPlayer.getKiller();

        //If game is not running cancel
        if (!game.isRunning()) return;

        //If event is cancelled cancel
        if (e.isCancelled()) return;

        //We cancel the event
        e.setCancelled(true);


        //get the killed participant
        IParticipant killedParticipant = participantManager.getParticipant(deadPlayer.getUniqueId());
        //Get the killer participant (if there is one and he killed him not environmental stuff)
        IParticipant killerParticipant = participantManager.getParticipant(killer == null ? null : killer.getUniqueId());

        //if participant doesn't exist, return
        if (killedParticipant == null) return;

        //disqualify the killed participant, crediting the killer if any
        participantManager.disqualifyParticipant(killedParticipant, killerParticipant);
    }

}
