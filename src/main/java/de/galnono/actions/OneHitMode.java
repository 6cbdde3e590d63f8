/*
 * Makes any positive damage to a player lethal while the action runs. A handler on every entity
 * damage event raises a player's base damage to their current health and zeroes the reducing
 * modifiers. endExecution unregisters it via damageListener, and non-player entities take normal
 * damage throughout.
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

@PhaseActionId("one_hit_mode")
@PhaseActionMaterial(Material.DIAMOND_SWORD)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#ffaaaa>One-Hit Mode")
@PhaseActionFormattedDescription("<#ffaaaa>Every hit kills instantly")
@PhaseActionCategory(ActionCategory.FUN)
public class OneHitMode implements PhaseAction {
    private IManagedListener damageListener;
    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public OneHitMode(IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        damageListener = eventListenerManager.listenUntilSuccess(EntityDamageEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            Entity entity = event.getEntity();
            // Covers every damage cause, not only attacks, so a fall, fire tick or mob hit kills
            // as well; events with zero damage are left alone so harmless hits stay harmless.
            if (entity instanceof Player player && event.getDamage() > 0) {
                // Set damage to player's current health to make it one-hit
                event.setDamage(player.getHealth());
                // Armor, resistance and absorption must not reduce the lethal damage
                for (EntityDamageEvent.DamageModifier modifier : EntityDamageEvent.DamageModifier.values()) {
                    // BASE is skipped because it now holds the health value. For a player at 14.0
                    // health, base becomes 14.0 and every other applicable modifier 0, so final
                    // damage equals 14.0 and health reaches 0. isApplicable restricts the write to
                    // modifiers this event carries.
                    if (modifier != EntityDamageEvent.DamageModifier.BASE && event.isApplicable(modifier)) {
                        event.setDamage(modifier, 0);
                    }
                }
            }
            // False on every path, so the handler never reports success and stays until
            // endExecution unregisters it.
            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        if (damageListener != null)
            damageListener.unregister();
    }
}
