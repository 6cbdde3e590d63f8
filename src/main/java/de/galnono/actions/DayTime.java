/*
 * A phase action that fixes the time of day. At phase start every loaded world is set to the
 * configured tick time and its daylight cycle is stopped. At phase end the cycle is switched back
 * on. The configured time is never reapplied, so it holds only because the cycle stays off.
 */
package de.galnono.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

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
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;

@PhaseActionId("night_mode")
@PhaseActionMaterial(Material.CLOCK)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#aaaaff>Night Mode")
@PhaseActionFormattedDescription("<#aaaaff>It is permanently night")
@PhaseActionCategory(ActionCategory.WORLD)
public class DayTime extends ConfigurablePhaseAction<DayTime.DayTimeConfiguration> {

    @Inject
    public DayTime(@Assisted DayTimeConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // Only worlds loaded at this moment are changed; a world loaded later keeps its own clock
        // and cycle.
        for (World world : Bukkit.getWorlds()) {
            // The time is set before the cycle is disabled. For example, a value of 18000 freezes
            // every world at midnight.
            world.setTime(this.getConfiguration().time());
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        }
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        // The cycle is set to true for every world whatever its value was before the phase. The
        // clock resumes from the frozen time rather than returning to its earlier value.
        for (World world : Bukkit.getWorlds()) {
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
        }
    }


    /**
     * The range of 0 to 24000 covers one full day in ticks.
     */
    public record DayTimeConfiguration(
            @GuiIcon(Material.CLOCK) @Range(min = 0, max = 24000) @GuiName("<#aaffee>Determines the day time") @GuiDescription("The time in ticks<br><#ffffaa>Value: %value%<br>Value being 0 is sunrise<br>Value being 12000 is sunset<br>Value being 18000 is midnight") long time) {
    }

}
