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

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A PhaseAction that teleports all players to a random location within a specified radius around a center point.
 */
@PhaseActionId("random_teleport")
@PhaseActionMaterial(Material.ENDER_PEARL)
@PhaseActionExecutionPolicy(PhaseActionExecution.SINGLE_INSTANCE)
@PhaseActionFormattedName("<#ddaaff>Random Teleport")
@PhaseActionFormattedDescription("<#ddaaff>Teleports players to a safe location within a defined area")
@PhaseActionCategory(ActionCategory.WORLD)
public class RandomTeleport extends ConfigurablePhaseAction<RandomTeleport.TeleportConfiguration> {
    /**
     * Phase action that moves every online player to a random safe spot within a circle around a
     * configured center.
     */
    private final Random random = new Random();

    @Inject
    public RandomTeleport(@Assisted TeleportConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // Teleport all online players immediately
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each player is placed in their own current world, using the same center coordinates
            // in that world.
            Location safeLocation = findSafeLocation(player.getWorld());
            player.teleport(safeLocation);
        }
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        // No cleanup required
    }

    /**
     * Tries to find a safe, non-suffocating block within the defined radius.
     */
    private Location findSafeLocation(World world) {
        TeleportConfiguration config = getConfiguration();

        // With retryCount 0 the loop never runs and every player goes straight to the fallback
        // location.
        for (int i = 0; i < config.retryCount(); i++) {
            // Generate a random angle and distance
            double angle = random.nextDouble() * 2 * Math.PI;
            // Taking the square root spreads points evenly over the disc; a plain r = radius *
            // random would cluster them near the center.
            double r = config.radius() * Math.sqrt(random.nextDouble());

            // The int cast truncates toward zero, so for negative coordinates the chosen point is
            // shifted by up to one block toward zero.
            int x = (int) (config.centerX() + r * Math.cos(angle));
            int z = (int) (config.centerZ() + r * Math.sin(angle));

            // Find the highest solid block at these coordinates
            int highestY = world.getHighestBlockYAt(x, z);
            // The 0.5 offsets center the player on the block. highestY is the ground block itself,
            // so the checked position is one block higher.
            Location loc = new Location(world, x + 0.5, highestY, z + 0.5);

            // Check if the block is solid and has air on top (to prevent suffocation)
            if (isSafe(loc.clone().add(0, 1, 0))) {
                // add changes loc in place, so the returned location is the standing position one
                // block above the ground.
                return loc.add(0, 1, 0); // Return the block above the solid ground
            }
        }

        // Fallback: Return the center location if no safe spot is found after retries
        return new Location(world, config.centerX() + 0.5, config.centerY(), config.centerZ() + 0.5);
    }

    /**
     * Checks if a location is safe (solid ground at the bottom, clear bottom, and clear top).
     */
    private boolean isSafe(Location location) {
        // Checks the block beneath the feet, the feet block and the head block. Cloning keeps the
        // caller's location unchanged.
        Block ground = location.clone().add(0, -1, 0).getBlock();
        Block feet = location.getBlock();
        Block head = location.clone().add(0, 1, 0).getBlock();

        // Ground must be solid
        Material groundType = ground.getType();
        // Empty or liquid ground, and lava or magma, are rejected because the player would fall or
        // take damage there.
        if (ground.isEmpty() || ground.isLiquid() || groundType == Material.LAVA || groundType == Material.MAGMA_BLOCK) {
            return false;
        }

        // Feet and Head must be empty space (or passable blocks)
        return feet.isPassable() && head.isPassable();
    }

    /**
     * Configuration for the Random Teleport action.
     */
    public record TeleportConfiguration(
            @GuiIcon(Material.COMPASS)
            @GuiName("<#aaffee>Center X")
            @GuiDescription("The X-Coordinate of the center<br>Value: %value%")
            double centerX,

            @GuiIcon(Material.COMPASS)
            @GuiName("<#aaffee>Center Y (Fallback)")
            @GuiDescription("The Y-Coordinate used if no safe spot is found<br>Value: %value%")
            double centerY,

            @GuiIcon(Material.COMPASS)
            @GuiName("<#aaffee>Center Z")
            @GuiDescription("The Z-Coordinate of the center<br>Value: %value%")
            double centerZ,

            @GuiIcon(Material.MAP)
            @Range(min = 1, max = 10000)
            @GuiName("<#aaffee>Radius")
            @GuiDescription("The maximum radius for the teleport<br>Value: %value%")
            int radius,

            @GuiIcon(Material.REDSTONE_TORCH)
            @Range(min = 0, max = 100)
            @GuiName("<#aaffee>Retry Count")
            @GuiDescription("The maximum amount of times to retry finding<br> a safe location before teleporting to the center<br><br>Value: %value%")
            int retryCount
    ) {
    }
}
