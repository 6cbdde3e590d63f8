/*
 * A phase action that shields players during its phase by registering up to three listeners at
 * begin and removing them at end. The damage-cause listener is always registered and cancels
 * player damage whose cause is in the configured list. The hunger and PvP listeners are added only
 * when their switches are on. The three listener fields are the state shared between the two
 * hooks, and either optional one may stay null.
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
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

@PhaseActionId("grace_period")
@PhaseActionMaterial(Material.SHIELD)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#aaffaa>Grace Period")
@PhaseActionFormattedDescription("<#aaffaa>Players are protected from damage and other harmful effects")
@PhaseActionCategory(ActionCategory.COMBAT)
public class GracePeriod extends ConfigurablePhaseAction<GracePeriod.GracePeriodConfig> {

    /**
     * Always set by beginExecution, unlike the hunger and PvP listeners, which depend on the
     * configuration switches.
     */
    IManagedListener damageListener;
    IManagedListener hungerListener;
    IManagedListener pvpListener;
    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public GracePeriod(@Assisted GracePeriodConfig configuration, IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        super(configuration);
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // With disableHunger false, hungerListener stays null and endExecution skips it.
        if (getConfiguration().disableHunger()) {
            hungerListener = eventListenerManager.listenUntilSuccess(FoodLevelChangeEvent.class, sillyCore.getPlugin(), (listener, event) -> {
                HumanEntity entity = event.getEntity();
                if (entity instanceof Player player) {
                    // Each food level change for a player is overridden to 20, the full food bar,
                    // so decreases never lower it.
                    event.setFoodLevel(20);
                }
                return false;
            });
        }
        if (getConfiguration().disablePvp()) {
            pvpListener = eventListenerManager.listenUntilSuccess(EntityDamageByEntityEvent.class, sillyCore.getPlugin(), (listener, event) -> {
                // Both sides must be players, so mobs can still hurt players and players can still
                // hit mobs. For arrows the projectile is the damager, not the shooter, so this
                // check does not cancel them.
                if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
                    event.setCancelled(true);
                }
                return false;
            });
        }
        // EntityDamageByEntityEvent is a subclass of EntityDamageEvent, so this listener also sees
        // attacks. Listing ENTITY_ATTACK among the causes blocks melee hits from mobs and players
        // alike.
        damageListener = eventListenerManager.listenUntilSuccess(EntityDamageEvent.class, sillyCore.getPlugin(), (listener, event) -> {

            // An empty preventedCauses list makes this listener cancel nothing.
            if (getConfiguration().preventedCauses().contains(event.getCause())) {
                Entity entity = event.getEntity();
                // Only players are protected; other entities take the damage as usual.
                if (entity instanceof Player player) {
                    // send action bar message
                    player.sendActionBar(Component.text("Be glad! This damage cause is disabled for now!", ColorPalette.COLOR_RED));
                    event.setCancelled(true);
                }
            }

            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        // Each field is checked for null because the hunger and PvP listeners exist only when
        // their switches were on at begin.
        if (damageListener != null) {
            damageListener.unregister();
        }
        if (hungerListener != null) {
            hungerListener.unregister();
        }
        if (pvpListener != null) {
            pvpListener.unregister();
        }
    }


    public record GracePeriodConfig(
            @GuiName("<#ffaaaa>Prevented Damage Causes") @GuiDescription("<#ffaaaa>Prevents the given damage causes<br><#ffffaa>Value: %value%") @GuiIcon(Material.SHIELD) List<EntityDamageEvent.DamageCause> preventedCauses,
            @GuiName("<#ffaaaa>Disable Hunger") @GuiDescription("<#ffaaaa>Prevents players from taking hunger damage<br><#ffffaa>Value: %value%") @GuiIcon(Material.COOKED_BEEF) boolean disableHunger,
            @GuiName("<#ffaaaa>Disable PvP") @GuiDescription("<#ffaaaa>Prevents players from damaging each other<br><#ffffaa>Value: %value%") @GuiIcon(Material.IRON_SWORD) boolean disablePvp) {
    }
}
