/*
 * Blocks player-versus-player damage while the action runs. beginExecution registers a handler on
 * entity-by-entity damage that cancels any hit where both the damager and the victim are players,
 * and shows the attacker an action-bar notice. endExecution unregisters that handler. The handler
 * reference in pvpListener is the only state linking the two calls.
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
import org.bukkit.event.entity.EntityDamageByEntityEvent;

@PhaseActionId("no_pvp_period")
@PhaseActionMaterial(Material.WHITE_BANNER)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#aaffaa>No PvP Period")
@PhaseActionFormattedDescription("<#aaffaa>Players cannot attack each other")
@PhaseActionCategory(ActionCategory.COMBAT)
public class NoPvpPeriod implements PhaseAction {
    /**
     * Null until beginExecution runs; the null check in endExecution covers an end without a
     * begin.
     */
    private IManagedListener pvpListener;
    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public NoPvpPeriod(IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        pvpListener = eventListenerManager.listenUntilSuccess(EntityDamageByEntityEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            Entity damager = event.getDamager();
            // Only direct hits match: for a projectile hit the damager is the projectile entity
            // rather than its shooter, and player-on-mob or mob-on-player damage passes untouched.
            if (damager instanceof Player player && event.getEntity() instanceof Player) {
                event.setCancelled(true);
                player.sendActionBar(Component.text("PvP is currently disabled!", ColorPalette.COLOR_YELLOW));
            }
            // Returns false on every path, so the handler never reports success to
            // listenUntilSuccess; it stays registered until endExecution unregisters it.
            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        if (pvpListener != null)
            pvpListener.unregister();
    }
}
