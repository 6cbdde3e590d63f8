/*
 * Lets only projectiles hurt players while the action runs. A handler on entity-by-entity damage
 * cancels every hit on a player whose damager is not a Projectile and tells attacking players why
 * on the action bar. endExecution unregisters it via damageListener.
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
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

@PhaseActionId("ranged_only")
@PhaseActionMaterial(Material.BOW)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#aaffff>Ranged Only")
@PhaseActionFormattedDescription("<#aaffff>Only projectiles (bows, tridents, potions, etc.) deal damage")
@PhaseActionCategory(ActionCategory.COMBAT)
public class RangedOnly implements PhaseAction {
    private IManagedListener damageListener;
    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public RangedOnly(IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        damageListener = eventListenerManager.listenUntilSuccess(EntityDamageByEntityEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            // Damage to non-player entities is never touched, so melee against mobs still works.
            if (!(event.getEntity() instanceof Player))
                return false;

            // Projectile hits pass with their normal damage, whoever launched them.
            if (event.getDamager() instanceof Projectile)
                return false;

            // Everything else is cancelled, including melee from mobs and damage whose damager is
            // an exploding entity, since those also arrive as entity-by-entity damage.
            event.setCancelled(true);
            Entity damagerEntity = event.getDamager();
            // Only a player damager is notified; mobs and other entities are blocked silently.
            if (damagerEntity instanceof Player damager) {
                damager.sendActionBar(Component.text("Only ranged attacks deal damage!", ColorPalette.COLOR_YELLOW));
                return false;
            }

            // Every path returns false, so the handler never reports success and stays until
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
