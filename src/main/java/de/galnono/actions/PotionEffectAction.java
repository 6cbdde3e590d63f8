/*
 * Keeps a configured potion effect on the remaining participants for as long as the action runs.
 * beginExecution applies it at once, optionally schedules repeated application, re-applies it on
 * every respawn and, if enabled, blocks milk from clearing it. endExecution cancels the task,
 * unregisters both handlers and strips the effect type from remaining participants. The three
 * fields for the task and handlers are the state shared between begin and end, and each instance
 * keeps its own set.
 */
package de.galnono.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionCategory;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.annotations.PhaseActionExecutionPolicy;
import de.galnono.api.annotations.PhaseActionFormattedDescription;
import de.galnono.api.annotations.PhaseActionFormattedName;
import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.annotations.PhaseActionMaterial;
import de.galnono.api.annotations.config.GuiDescription;
import de.galnono.api.annotations.config.GuiIcon;
import de.galnono.api.annotations.config.GuiName;
import de.galnono.api.annotations.predicates.Range;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitTask;

/**
 * A PhaseAction that applies a potion effect to all players in the game.
 */
@PhaseActionId("potion_effect")
@PhaseActionMaterial(Material.SPLASH_POTION)
@PhaseActionExecutionPolicy(PhaseActionExecution.MULTIPLE_INSTANCES)
@PhaseActionFormattedName("<#aaaaaa>Potion Effect")
@PhaseActionFormattedDescription("<#aaaaaa>Applies a potion effect to all players")
@PhaseActionCategory(ActionCategory.EFFECTS)
public class PotionEffectAction extends ConfigurablePhaseAction<PotionEffectAction.PotionEffectConfig> {
    /**
     * Set only when reapplyAfter is positive; otherwise null, which endExecution checks.
     */
    private BukkitTask effectTask;
    private IManagedListener respawnListener;
    /**
     * Set only when preventMilkClear is true, since beginExecution returns before registering it
     * otherwise.
     */
    private IManagedListener potionListener;

    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;
    private final IParticipantManager participantManager;

    @Inject
    public PotionEffectAction(@Assisted PotionEffectConfig configuration, IEventListenerManager eventListenerManager, ISillyCore sillyCore, IParticipantManager participantManager) {
        super(configuration);
        this.eventListenerManager = eventListenerManager;
        this.participantManager = participantManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // Applied immediately because the repeating task first fires only after one full period.
        applyEffectToAll();

        // Set up periodic re-application if configured
        if (getConfiguration().reapplyAfter() > 0) {
            // Seconds are converted to server ticks at 20 per second: reapplyAfter 30 gives 600
            // ticks, used both as initial delay and as period. The long literal makes the product
            // a long.
            long delay = getConfiguration().reapplyAfter() * 20L;
            this.effectTask = Bukkit.getScheduler().runTaskTimer(sillyCore.getPlugin(), this::applyEffectToAll, delay, delay);
        }

        // Apply effect to players when they respawn
        this.respawnListener = eventListenerManager.listenUntilSuccess(PlayerRespawnEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            // Any respawning player gets the effect here, without the participant check that
            // applyEffectToAll makes.
            applyEffect(event.getPlayer());
            return false;
        });

        if (!getConfiguration().preventMilkClear()) {
            return;
        }

        // Cancel clearing the configured effect with milk
        this.potionListener = eventListenerManager.listenUntilSuccess(EntityPotionEffectEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            if (!(event.getEntity() instanceof Player)) return false; // Only care about player potion effect changes
            if (event.getAction() != EntityPotionEffectEvent.Action.CLEARED) return false; // Only care about cleared effects
            // Matches only the configured effect type, so milk still clears any other effect.
            if (!event.getModifiedType().equals(getConfiguration().effectType().getBukkitType())) return false;
            if (event.getCause() != EntityPotionEffectEvent.Cause.MILK) {
                return false;
            }
            // All four filters passed: a player's effect of the configured type is being cleared
            // by milk, and cancelling the event keeps it in place.
            event.setCancelled(true);
            // Returns false on every path, here and in the respawn handler, so neither reports
            // success and both stay registered until endExecution unregisters them.
            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        // Each resource is released only if beginExecution created it; the null checks let end run
        // after a partial or missing begin.
        if (effectTask != null)
            effectTask.cancel();

        if (respawnListener != null)
            respawnListener.unregister();

        if (potionListener != null)
            potionListener.unregister();

        // Remove the effect when the action is removed
        for (IParticipant participant : participantManager.getRemainingParticipants()) {
            Player player = participant.getPlayer();
            if (player == null) continue;
            // Removes the configured effect type from each remaining participant with a non-null
            // player; players outside getRemainingParticipants keep it until it runs out.
            player.removePotionEffect(getConfiguration().effectType().getBukkitType());
        }
    }

    /**
     * Applies the configured potion effect to all players in the game.
     */
    private void applyEffectToAll() {
        // Shared by the start of the action and the repeating task; participants whose getPlayer
        // returns null are skipped.
        for (IParticipant participant : participantManager.getRemainingParticipants()) {
            Player player = participant.getPlayer();
            if (player == null) continue;
            applyEffect(player);
        }
    }

    /**
     * Applies the configured potion effect to the given player.
     *
     * @param player The player to apply the effect to
     */
    private void applyEffect(Player player) {
        player.addPotionEffect(new PotionEffect(
                getConfiguration().effectType().getBukkitType(),
                getConfiguration().duration() * 20,
                getConfiguration().amplifier(),
                false,
                false,
                false
        ));
    }

    /**
     * Configuration for the Potion Effect action.
     *
     * @param amplifier       The amplifier level of the potion effect
     * @param preventMilkClear Whether to prevent the effect from being cleared by milk
     * @param reapplyAfter    The time in seconds after which to re-apply the effect (0 to disable re-application)
     */
    public record PotionEffectConfig(
            @GuiName("<#ffaaaa>Effect Amplifier")
            @GuiDescription("<#ffaaaa>Strength of the effect<br><#ffffaa>Value: %value%")
            @GuiIcon(Material.FERMENTED_SPIDER_EYE)
            @Range(min = 0, max = 5)
            int amplifier,

            @GuiName("<#ffffff>Prevent Milk Clear")
            @GuiDescription("<#ffffff>Prevents players from clearing the effect with milk<br><#ffffaa>Value: %value%")
            @GuiIcon(Material.MILK_BUCKET)
            boolean preventMilkClear,

            @GuiName("<#ffaaaa>Duration (seconds)")
            @GuiDescription("<#ffaaaa>Duration of the effect in seconds<br><#ffffaa>Value: %value%")
            @GuiIcon(Material.CLOCK)
            int duration,

            @GuiName("<#ffaaaa>Re-apply after (seconds)")
            @GuiDescription("<#ffaaaa>Re-apply the effect after this many seconds (set to 0 to disable re-application)<br><#ffffaa>Value: %value%")
            @GuiIcon(Material.REPEATER)
            int reapplyAfter,

            @GuiName("<#ffffff>Effect Type")
            @GuiDescription("<#ffffff>The type of potion effect to apply to players")
            @GuiIcon(Material.SUGAR)
            SillyPotionEffectType effectType
    ) {
    }
}
