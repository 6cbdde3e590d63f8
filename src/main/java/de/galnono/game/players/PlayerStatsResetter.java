/*
 * Puts players into one of two states: a playable survival state, or a spectator state that hides
 * them from participators. Both start from a shared base reset of inventory, health, food,
 * effects, experience and movement, then set game mode, visibility, collision and flight. The bulk
 * reset is queued on the server scheduler and looks up each participator's player only when it
 * runs.
 */
package de.galnono.game.players;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.IParticipatorManager;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Statistic;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

@Singleton
public class PlayerStatsResetter {
    private final ISillyCore sillyCore;
    private final BukkitScheduler scheduler;
    private final IParticipatorManager participatorManager;

    @Inject
    public PlayerStatsResetter(ISillyCore sillyCore, BukkitScheduler scheduler, IParticipatorManager participatorManager) {
        this.participatorManager = participatorManager;
        this.scheduler = scheduler;
        this.sillyCore = sillyCore;
    }

    public void resetCompetitiveStats(@Nullable Player player) {
        if (player == null) {
            return;
        }
        resetBasePlayerState(player);
        // Reverses each flag that playerSpectate sets, so a former spectator plays normally again.
        player.setGameMode(GameMode.SURVIVAL);
        player.setInvulnerable(false);
        player.setInvisible(false);
        player.setCollidable(true);
        player.setAllowFlight(false);
        player.setFlying(false);
        player.setGravity(true);
        player.setCanPickupItems(true);

        // Undoes the hidePlayer calls made for spectators by showing this player to everyone
        // online.
        for (Player online : player.getServer().getOnlinePlayers()) {
            online.showPlayer(sillyCore.getPlugin(), player);
        }
    }

    public void resetCompetitiveStatsForAllPlayers(List<IParticipator> participators) {
        // Runs on a later scheduler tick; a participator whose player cannot be found then is
        // skipped by the null check in resetCompetitiveStats.
        scheduler.runTask(sillyCore.getPlugin(), () -> {
            for (var participator : participators) {
                resetCompetitiveStats(participator.getPlayer());
            }
        });
    }

    public void playerSpectate(@Nullable Player player) {
        if (player == null) {
            return;
        }
        resetBasePlayerState(player);
        // Flight is allowed before it is switched on, because Bukkit rejects setFlying(true) for a
        // player who may not fly.
        player.setGameMode(GameMode.ADVENTURE);
        player.setInvulnerable(true);
        player.setInvisible(true);
        player.setCollidable(false);
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setCanPickupItems(false);
        // Set after the base reset, which leaves saturation at 5.
        player.setSaturation(20f);

        // Hides the spectator only from participators' players, skipping the spectator itself;
        // other online players can still see it.
        for (var participator : this.participatorManager.getAllParticipators()) {
            var shouldNotSee = participator.getPlayer();
            if (shouldNotSee != null && shouldNotSee != player) {
                shouldNotSee.hidePlayer(sillyCore.getPlugin(), player);
            }
        }
    }

    private void resetBasePlayerState(Player player) {
        player.closeInventory();
        player.getInventory().clear();
        player.getEnderChest().clear();

        AttributeInstance maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(20.0D);
        }
        player.setHealth(20.0D);
        player.setAbsorptionAmount(0.0D);

        player.setFoodLevel(20);
        player.setSaturation(5f);
        player.setExhaustion(0f);

        player.clearActivePotionEffects();
        player.setFireTicks(0);
        player.setVisualFire(false);
        player.setFreezeTicks(0);
        player.setArrowsInBody(0);
        player.setGlowing(false);
        player.setStatistic(Statistic.TIME_SINCE_REST, 0);

        player.setLevel(0);
        player.setExp(0f);
        player.setTotalExperience(0);

        player.leaveVehicle();
        player.eject();
        // Velocity and fall distance are zeroed so a reset during a fall carries no momentum or
        // landing damage over.
        player.setVelocity(new Vector(0, 0, 0));
        player.setFallDistance(0f);
        // 0.2 and 0.1 are the default Bukkit walk and fly speeds.
        player.setWalkSpeed(0.2f);
        player.setFlySpeed(0.1f);
        player.setAffectsSpawning(false);
    }
}
