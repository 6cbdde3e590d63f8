/*
 * A phase action that multiplies damage from melee hits by players while its phase runs.
 * beginExecution registers one listener for entity-on-entity damage. That listener checks the
 * attacker's main-hand item with isMeleeWeapon and scales the event damage by the configured
 * factor. endExecution removes the listener. The multiplier is read from the configuration on each
 * hit.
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
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

@PhaseActionId("enhanced_melee_damage")
@PhaseActionMaterial(Material.IRON_SWORD)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#ffd4aa>Enhanced Melee Damage")
@PhaseActionFormattedDescription("<#ffd4aa>All melee weapons deal multiplied damage")
@PhaseActionCategory(ActionCategory.COMBAT)
public class EnhancedMeleeDamage extends ConfigurablePhaseAction<EnhancedMeleeDamage.EnhancedMeleeDamageConfig> {

    /**
     * Set by beginExecution and kept so endExecution can unregister the same listener.
     */
    private IManagedListener damageListener;
    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public EnhancedMeleeDamage(@Assisted EnhancedMeleeDamageConfig configuration, IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        super(configuration);
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // The handler returns false in every branch; removal relies on endExecution.
        this.damageListener = eventListenerManager.listenUntilSuccess(EntityDamageByEntityEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            Entity damager = event.getDamager();
            // Only a Player as the direct damager counts. Arrows and thrown tridents, whose
            // damager is the projectile entity, are never scaled.
            if (damager instanceof Player player) {
                // The weapon is the main-hand item at the moment of the hit; the off-hand is
                // ignored.
                ItemStack item = player.getInventory().getItemInMainHand();
                if (isMeleeWeapon(item.getType())) {
                    // The integer multiplier scales the existing damage. A 7-damage hit with
                    // multiplier 3 becomes 21; at the minimum of 1 damage is unchanged.
                    event.setDamage(event.getDamage() * getConfiguration().damageMultiplier());
                }
            }
            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        // The null check lets endExecution run without a prior beginExecution.
        if (damageListener != null) {
            damageListener.unregister();
        }
    }

    /**
     * Matching is by enum name suffix, so every sword and axe material qualifies, such as
     * NETHERITE_AXE. WOODEN_PICKAXE does not, since it ends in KAXE rather than _AXE.
     */
    private boolean isMeleeWeapon(Material material) {
        return material.name().endsWith("_SWORD") ||
                material.name().endsWith("_AXE") ||
                material == Material.TRIDENT ||
                material == Material.MACE;
    }


    public record EnhancedMeleeDamageConfig(
            @GuiName("<#ffaaaa>Damage Multiplier") @GuiDescription("<#ffaaaa>Multiplier for melee damage<br><#ffffaa>Value: %value%x") @GuiIcon(Material.IRON_SWORD) @Range(min = 1, max = 10) int damageMultiplier
    ) {
    }
}
