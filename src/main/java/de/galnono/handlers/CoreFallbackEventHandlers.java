/*
 * Supplies default behavior for participant and player events, and each handler acts only when the
 * fallback checker reports its own flag as required. The handlers teleport joining participants to
 * the configured map center or the world spawn, and broadcast join and leave messages. They also
 * scatter a disqualified player's items and suppress the standard join and quit messages. The
 * handlers share no state beyond the injected services, and each works independently of the
 * others.
 */
package de.galnono.handlers;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.api.events.FallbackEvents;
import de.galnono.api.events.game.players.ParticipantJoinGameEvent;
import de.galnono.api.events.game.players.ParticipantLeftGameEvent;
import de.galnono.api.events.game.players.death.ParticipantDisqualifiedEvent;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.util.parser.StringParser;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.WorldRetriever;
import de.galnono.handlers.fallback.FallbackCheckerImpl;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

@Singleton
public class CoreFallbackEventHandlers implements Listener {

    private final Provider<MapConfiguration> mapConfigurationProvider;
    private final WorldRetriever worldRetriever;
    private final Broadcaster broadcaster;
    private final SillyCore sillyCore;
    private final FallbackCheckerImpl fallbackChecker;

    @Inject
    public CoreFallbackEventHandlers(SillyCore sillyCore, Broadcaster broadcaster, Provider<MapConfiguration> mapConfigurationProvider, WorldRetriever worldRetriever, FallbackCheckerImpl fallbackChecker) {
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
        this.mapConfigurationProvider = mapConfigurationProvider;
        this.worldRetriever = worldRetriever;
        this.fallbackChecker = fallbackChecker;
    }

    @EventHandler
    public void onParticipantJoinGameEvent(ParticipantJoinGameEvent event) {
        if (!fallbackChecker.isRequired(FallbackEvents.TELEPORT_TO_MAP_CENTER_ON_JOIN)) {
            return;
        }
        var mapConfiguration = mapConfigurationProvider.get();
        // The target comes from the configured world name and center coordinates and is built
        // before the player is checked.
        Location location = new Location(worldRetriever.getWorldByName(mapConfiguration.worldName()), mapConfiguration.centerX(), mapConfiguration.centerY(), mapConfiguration.centerZ());
        Player player = event.getParticipant().getPlayer();
        if (player == null) return;

        // The center is used only if its block is air and the block below is solid; otherwise the
        // player goes to the world spawn, in both cases moved to the middle of the block.
        if (location.getBlock().getType().isAir() && location.getBlock().getRelative(BlockFace.DOWN).getType().isSolid()) {
            player.teleport(location.toCenterLocation());
        } else {
            player.teleport(location.getWorld().getSpawnLocation().toCenterLocation());
        }
    }

    @EventHandler
    public void welcomePlayerOnParticipantJoinGame(ParticipantJoinGameEvent event) {
        if (!fallbackChecker.isRequired(FallbackEvents.WELCOME_PARTICIPANT_ON_JOIN)) {
            return;
        }
        IParticipant participant = event.getParticipant();
        // The text is built as color markup from the palette's hex values and parsed into a
        // component before it is broadcast.
        broadcaster.broadcast(StringParser.parse("[<" + ColorPalette.COLOR_GREEN.asHexString() + ">+<" + ColorPalette.COLOR_WHITEISH.asHexString() + ">] " + participant.getName() + " has joined the game!"));
    }

    @EventHandler
    public void onParticipantRemoved(ParticipantLeftGameEvent event) {
        if (!fallbackChecker.isRequired(FallbackEvents.GOODBYE_PARTICIPANT_ON_LEAVE)) {
            return;
        }
        IParticipant participant = event.getParticipant();
        Player player = participant.getPlayer();
        if (player == null) {
            return;
        }
        // The goodbye message is broadcast to everyone, but only if the leaving player is still
        // online.
        broadcaster.broadcast(StringParser.parse("[<" + ColorPalette.COLOR_RED.asHexString() + ">-<" + ColorPalette.COLOR_WHITEISH.asHexString() + ">] " + participant.getName() + " has left the game!"));
    }

    @EventHandler
    public void onParticipantDisqualified(ParticipantDisqualifiedEvent event) {
        if (!fallbackChecker.isRequired(FallbackEvents.DROP_ITEMS_NATURALLY_ON_DISQUALIFICATION)) {
            return;
        }
        IParticipant participant = event.getParticipant();
        Player player = participant.getPlayer();
        if (player == null) {
            return;
        }
        Location deathLocation = player.getLocation();
        // Empty slots are filtered out and the remaining stacks queued so the task below can take
        // one per run.
        ArrayDeque<ItemStack> contents = new ArrayDeque<>(Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList());
        // Drops one stack per tick instead of all at once, and add raises deathLocation itself by
        // 0.2 blocks after each drop. Example: three stacks fall at +0, +0.2 and +0.4, and the
        // fourth run finds the queue empty and cancels the task.
        new BukkitRunnable() {
            @Override
            public void run() {
                ItemStack item = contents.poll();
                if (item == null) {
                    cancel();
                    return;
                }
                deathLocation.getWorld().dropItemNaturally(deathLocation, item);
                deathLocation.add(0, 0.2, 0);
            }
        }.runTaskTimer(sillyCore.getPlugin(), 0L, 1L);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        if (fallbackChecker.isRequired(FallbackEvents.SUPPRESS_JOIN_MESSAGE)) {
            // A null message removes the server's default join line.
            e.joinMessage(null);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (fallbackChecker.isRequired(FallbackEvents.SUPPRESS_QUIT_MESSAGE)) {
            // A null message removes the server's default quit line.
            e.quitMessage(null);
        }
    }
}
