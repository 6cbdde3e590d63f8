/*
 * Enforces game-wide rules through event handlers. Once a game finishes, coreReloader.resetGame
 * runs 200 ticks later, ten seconds at the normal rate. Interactions, entity interactions,
 * player-dealt damage and item drops by disqualified participants are cancelled, with the acting
 * player looked up by UUID. Only the plain interaction handler also cancels for players who are
 * not participants; the other handlers let them through.
 */
package de.galnono.handlers;

import com.google.inject.Inject;

import de.galnono.CoreReloader;
import de.galnono.ISillyCore;
import de.galnono.api.events.game.GameFinishedEvent;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitScheduler;

public class GameRequiredHandlers implements Listener {

    @Inject
    ISillyCore sillyCore;
    @Inject
    CoreReloader coreReloader;
    @Inject
    BukkitScheduler scheduler;
    @Inject
    IParticipantManager participantManager;

    @EventHandler
    public void onGameEnd(GameFinishedEvent endEvent) {
        scheduler.runTaskLater(sillyCore.getPlugin(), coreReloader::resetGame, 200L);
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        IParticipant participant = participantManager.getParticipant(event.getPlayer().getUniqueId());
        // A null lookup means the player is not a participant, and such players cannot interact at
        // all here.
        if (participant == null || participant.isDisqualified()) {
            event.setCancelled(true);
            return;
        }
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        IParticipant participant = participantManager.getParticipant(event.getPlayer().getUniqueId());
        if (participant == null) return;
        if (participant.isDisqualified()) {
            event.setCancelled(true);
            return;
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only direct player damagers are checked. Damage dealt through another entity, such as a
        // projectile, is never cancelled by this handler.
        if (event.getDamager() instanceof Player player) {
            IParticipant participant = participantManager.getParticipant(player.getUniqueId());
            if (participant == null) return;
            if (participant.isDisqualified()) {
                event.setCancelled(true);
                return;
            }
            return;
        }

    }

    @EventHandler
    public void onAtEntityInteract(PlayerInteractAtEntityEvent event) {
        IParticipant participant = participantManager.getParticipant(event.getPlayer().getUniqueId());
        if (participant == null) return;
        if (participant.isDisqualified()) {
            event.setCancelled(true);
            return;
        }
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        IParticipant participant = participantManager.getParticipant(event.getPlayer().getUniqueId());
        if (participant == null) return;
        if (participant.isDisqualified()) {
            event.setCancelled(true);
            return;
        }
    }

}
