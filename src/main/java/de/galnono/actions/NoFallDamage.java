/*
 * A phase action that cancels fall damage to players for the length of its phase. It has no
 * configuration, so it implements PhaseAction directly and takes no assisted constructor argument.
 * beginExecution registers a damage listener and endExecution unregisters it.
 */
package de.galnono.actions;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionCategory;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.annotations.PhaseActionExecutionPolicy;
import de.galnono.api.annotations.PhaseActionFormattedDescription;
import de.galnono.api.annotations.PhaseActionFormattedName;
import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.annotations.PhaseActionMaterial;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

@PhaseActionId("no_fall_damage")
@PhaseActionMaterial(Material.FEATHER)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#ccffaa>No Fall Damage")
@PhaseActionFormattedDescription("<#ccffaa>Players take no fall damage")
@PhaseActionCategory(ActionCategory.DAMAGE)
public class NoFallDamage implements PhaseAction {

    /**
     * Held between the two hooks and null until beginExecution runs.
     */
    private IManagedListener damageListener;
    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public NoFallDamage(IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        damageListener = eventListenerManager.listenUntilSuccess(EntityDamageEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            // Both conditions must hold: mobs still take fall damage, and players still take every
            // other damage cause.
            if (event.getEntity() instanceof Player && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
                event.setCancelled(true);
            }
            // The handler returns false in every case; the listener is removed only through
            // endExecution.
            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        // Skipping null lets the phase end even if beginExecution never registered a listener.
        if (damageListener != null) {
            damageListener.unregister();
        }
    }


}
