/*
 * Handles the plugin's main admin command. Players without the admin permission get an information
 * banner. Admins with no arguments get the main inventory menu, and "clean-chests <radius>"
 * removes chests in a square of chunks around them. An async task walks the chunk grid and posts
 * each chunk's work back to the main thread. Shared atomic counters drive the progress messages.
 * Tab completion offers nothing.
 */
package de.galnono.commands;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.Permissions;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class SillyCoreCommand implements TabExecutor {

    @Inject
    private InventoryFactory inventoryFactory;
    @Inject
    private Broadcaster broadcaster;
    @Inject
    private ISillyCore sillyCore;
    @Inject
    private NavigationRegistry navigationRegistry;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {
        if (sender instanceof Player player) {
            if (!Permissions.ADMIN_COMMAND.has(player)) {
                broadcaster.sendWithPrefix(StringUtils.repeat("=", 30), player);
                broadcaster.sendWithPrefix("SillyCore | https://sc.example/", player);
                broadcaster.sendWithPrefix("This plugin was created in cooperation with Acme Network", player);
                broadcaster.sendWithPrefix("If you have any questions or suggestions, please contact us", player);
                broadcaster.sendWithPrefix(StringUtils.repeat("=", 30), player);
                return true;
            }
            if (args.length == 0) {
                // Clearing first makes the main menu the start of a fresh navigation history.
                navigationRegistry.clearHistory(player);
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.MAIN.getPath(), player);
            } else if (args.length == 2 && args[0].equalsIgnoreCase("clean-chests")) {
                int radius = Integer.parseInt(args[1]);
                // The side length is 2·radius+1 chunks, so radius 2 gives 5×5 = 25 chunks and
                // radius 5 gives 121.
                int totalChunks = (radius * 2 + 1) * (radius * 2 + 1);
                // The lambdas need effectively final holders, and these counters are updated from
                // every scheduled chunk task.
                AtomicInteger chunksProcessed = new AtomicInteger(0);
                AtomicInteger chestsRemoved = new AtomicInteger(0);

                // Location is read once here on the main thread, so moving afterwards does not
                // shift the area.
                World world = player.getLocation().getWorld();
                int startX = player.getLocation().getChunk().getX();
                int startZ = player.getLocation().getChunk().getZ();

                // This async loop only schedules work and paces it. All chunk and block access
                // happens inside the runTask lambdas, which run on the main thread.
                Bukkit.getScheduler().runTaskAsynchronously(sillyCore.getPlugin(), () -> {
                    for (int x = -radius; x <= radius; x++) {
                        for (int z = -radius; z <= radius; z++) {
                            int currentX = startX + x;
                            int currentZ = startZ + z;

                            // Ensure block modifications happen on the main thread
                            Bukkit.getScheduler().runTask(sillyCore.getPlugin(), () -> {
                                // getChunkAt plus load makes sure the chunk's tile entities are
                                // available even if the chunk was not loaded yet.
                                Chunk chunk = world.getChunkAt(currentX, currentZ);
                                chunk.load();

                                int chestsInChunk = 0;
                                // Only tile entities are scanned, and only blocks whose type is
                                // exactly CHEST are set to air; other container types stay.
                                for (BlockState tileEntity : chunk.getTileEntities()) {
                                    if (tileEntity.getBlock().getType() == Material.CHEST) {
                                        tileEntity.getBlock().setType(Material.AIR);
                                        chestsInChunk++;
                                    }
                                }

                                // Both totals are cumulative across all chunks, so each message
                                // reports overall progress, not per-chunk figures.
                                int totalChests = chestsRemoved.addAndGet(chestsInChunk);
                                int currentChunkCount = chunksProcessed.incrementAndGet();

                                // Only send messages every 50 chunks or when finished
                                if (currentChunkCount % 50 == 0 || currentChunkCount == totalChunks) {
                                    // With radius 5 (121 chunks), messages are sent after chunks
                                    // 50, 100 and 121. Radius 0 means one chunk and a single final
                                    // message. A negative radius schedules nothing and sends
                                    // nothing.
                                    broadcaster.sendWithPrefix(Component.text(
                                            "Progress: " + currentChunkCount + "/" + totalChunks +
                                                    " Chunks | Removed " + totalChests + " Chests",
                                            ColorPalette.COLOR_GREEN
                                    ), player);
                                }
                            });

                            // Pause briefly between scheduled chunks
                            try {
                                // This sleeps the async thread for 5 ms between scheduling calls,
                                // which spreads the chunk tasks over time. If interrupted, it
                                // prints the stack trace and the loop continues.
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                broadcaster.sendWithPrefix(Component.text("Unknown subcommand. Usage: /sic [clean-chests <radius>]", ColorPalette.COLOR_RED), player);
            }
            // Every path has answered the player (the unknown one with its usage line), so Bukkit's
            // usage message is not printed as well.
            return true;
        }
        // Non-player senders, such as the console, only get this error.
        broadcaster.sendWithPrefix(Component.text("You must be a player to use this command!", ColorPalette.COLOR_RED), sender);
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {
        // Returning an empty list means no suggestions are offered, not even player names.
        return List.of();
    }
}
