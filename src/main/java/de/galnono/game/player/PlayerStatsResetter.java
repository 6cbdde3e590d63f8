package de.galnono.game.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Statistic;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Spectator and competitive resets both start from resetBasePlayerState and then apply their own
 * mode-specific flags on top.
 */
@Singleton
public class PlayerStatsResetter {
    private final ISillyCore sillyCore;
    private final BukkitScheduler scheduler;
    private final IParticipantManager participantManager;

    @Inject
    public PlayerStatsResetter(ISillyCore sillyCore, BukkitScheduler scheduler, IParticipantManager participantManager) {
        this.participantManager = participantManager;
        this.scheduler = scheduler;
        this.sillyCore = sillyCore;
    }

    /**
     * Reset a player for competitive play: inventory, health, effects,
     * experience, statistics, movement attributes, and visibility.
     */
    public void resetCompetitiveStats(@Nullable Player player) {
        // A null player (for example a participant who is offline) is ignored, so callers can pass
        // getPlayer() results without checking.
        if (player == null) return;

        resetBasePlayerState(player);

        // Game modes and visibility specific to competitive play
        player.setGameMode(GameMode.SURVIVAL);
        player.setInvulnerable(false);
        player.setInvisible(false);
        player.setCollidable(true);
        player.setAllowFlight(false);
        player.setFlying(false);
        player.setGravity(true);
        player.setCanPickupItems(true);

        // Every online player, not only participants, is told to show this player again, undoing
        // the per-participant hiding done by playerSpectate.
        for (Player online : player.getServer().getOnlinePlayers()) {
            online.showPlayer(sillyCore.getPlugin(), player);
        }
    }

    /**
     * Reset all given participants for competitive play on the main thread.
     */
    public void resetCompetitiveStatsForAllPlayers(List<IParticipant> participants) {
        // The resets run in one scheduled task on the server thread, so this method can be called
        // from any thread; the list is read when the task runs, not when it is scheduled.
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            for (IParticipant participant : participants) {
                resetCompetitiveStats(participant.getPlayer());
            }
        });
    }

    /**
     * Put a player into full spectator mode and clean their state thoroughly.
     */
    public void playerSpectate(@Nullable Player player) {
        if (player == null) return;

        // Reset the shared player state first
        resetBasePlayerState(player);

        // Set specific spectator settings
        player.setGameMode(GameMode.ADVENTURE);
        player.setInvulnerable(true);
        player.setInvisible(true);
        player.setCollidable(false);
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setCanPickupItems(false);
        // Overrides the 5.0 saturation set by the shared reset, so this line must stay after
        // resetBasePlayerState.
        player.setSaturation(20.0f);

        // Only participants' clients hide the spectator; other online players still see them. The
        // spectator is skipped so they are not hidden from themselves.
        for (IParticipant participant : participantManager.getAllParticipants()) {
            Player shouldNotSee = participant.getPlayer();
            if (shouldNotSee != null && shouldNotSee != player) {
                shouldNotSee.hidePlayer(sillyCore.getPlugin(), player);
            }
        }
    }

    /**
     * Shared player reset logic, currently used by both competitive reset and spectator mode.
     */
    private void resetBasePlayerState(Player player) {
        // Close any open inventory/UI
        player.closeInventory();

        // Clear inventory and ender chest to remove leftover items
        player.getInventory().clear();
        player.getEnderChest().clear();

        // Health
        AttributeInstance maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // The attribute can be absent, so the base value is only set when present; setHealth(20.0)
        // follows so health never exceeds the maximum.
        if (maxHealth != null) {
            maxHealth.setBaseValue(20.0);
        }
        player.setHealth(20.0);
        player.setAbsorptionAmount(0.0);

        // Hunger / saturation / exhaustion
        player.setFoodLevel(20);
        player.setSaturation(5.0f);
        player.setExhaustion(0.0f);

        // Effects and status
        player.clearActivePotionEffects();
        player.setFireTicks(0);
        player.setVisualFire(false);
        player.setFreezeTicks(0);
        player.setArrowsInBody(0);
        player.setGlowing(false);

        // Statistics
        player.setStatistic(Statistic.TIME_SINCE_REST, 0);

        // Experience / level
        player.setLevel(0);
        player.setExp(0.0f);
        player.setTotalExperience(0);

        // Movement / position adjustments
        player.leaveVehicle();
        player.eject();
        player.setVelocity(new Vector(0, 0, 0));
        player.setFallDistance(0.0f);

        // Speed and mob interaction
        player.setWalkSpeed(0.2f);  // default walk speed
        player.setFlySpeed(0.1f);   // default fly speed
        // Players reset here no longer count toward natural mob spawning, in both competitive and
        // spectator mode.
        player.setAffectsSpawning(false);
    }
}
