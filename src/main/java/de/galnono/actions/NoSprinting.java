/*
 * Restricts sprinting for the action's duration, depending on NoSprintingConfig: either sprinting
 * is banned outright or each start of a sprint costs food. beginExecution first stops every online
 * player's current sprint, then registers a sprint-toggle handler that reads the configuration on
 * each event. endExecution unregisters that handler through the reference kept in sprintListener.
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

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;

@PhaseActionId("no_sprinting")
@PhaseActionMaterial(Material.LEATHER_BOOTS)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#ffffaa>No Sprinting")
@PhaseActionFormattedDescription("<#ffffaa>Sprinting is disabled or very expensive")
@PhaseActionCategory(ActionCategory.PLAYER)
public class NoSprinting extends ConfigurablePhaseAction<NoSprinting.NoSprintingConfig> {
    private IManagedListener sprintListener;

    private final IEventListenerManager eventListenerManager;
    private final ISillyCore sillyCore;

    @Inject
    public NoSprinting(@Assisted NoSprintingConfig configuration, IEventListenerManager eventListenerManager, ISillyCore sillyCore) {
        super(configuration);
        this.eventListenerManager = eventListenerManager;
        this.sillyCore = sillyCore;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // Players already sprinting would trigger no toggle event, so their sprint is stopped here
        // before the handler takes over.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setSprinting(false);
        }

        sprintListener = eventListenerManager.listenUntilSuccess(PlayerToggleSprintEvent.class, sillyCore.getPlugin(), (listener, event) -> {
            // Only toggles into sprinting are handled; stopping a sprint costs nothing and is
            // never cancelled.
            if (event.isSprinting()) {
                // When completelyDisabled is true, hungerCost is never read.
                if (getConfiguration().completelyDisabled()) {
                    event.setCancelled(true); // Completely disable sprinting
                } else {
                    // High hunger cost per sprint toggle
                    int currentFoodLevel = event.getPlayer().getFoodLevel();
                    // Clamped at zero: food 5 with cost 3 leaves 2 and the sprint goes ahead; food
                    // 2 with cost 3 gives max(0, -1) = 0. A cost of 0 leaves food unchanged.
                    int newFoodLevel = Math.max(0, currentFoodLevel - getConfiguration().hungerCost());
                    event.getPlayer().setFoodLevel(newFoodLevel);

                    // The food is charged before this check, so the toggle that drains the last
                    // points is itself refused, and any later attempt at 0 food is refused too.
                    if (newFoodLevel == 0) {
                        event.setCancelled(true);
                        event.getPlayer().setSprinting(false);
                    }
                }
            }
            // Always false, so the handler never reports success and remains until endExecution
            // unregisters it.
            return false;
        });
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        if (sprintListener != null)
            sprintListener.unregister();
    }

    /**
     * Settings are read through getConfiguration on every toggle event; hungerCost is declared
     * within 0 to 10 food points and is charged per sprint start, not per distance run.
     */
    public record NoSprintingConfig(
            @GuiName("<#ffaaaa>Completely Disabled")
            @GuiDescription("<#ffaaaa>Completely disable sprinting<br><#ffffaa>Value: %value%")
            @GuiIcon(Material.BARRIER)
            boolean completelyDisabled,

            @GuiName("<#ffaaaa>Hunger Cost")
            @GuiDescription("<#ffaaaa>Hunger cost per sprint toggle<br><#ffffaa>Value: %value%")
            @GuiIcon(Material.COOKED_BEEF)
            @Range(min = 0, max = 10)
            int hungerCost
    ) {
    }
}
