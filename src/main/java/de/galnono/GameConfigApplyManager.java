/*
 * Reapplies map, lobby and scoreboard settings from configuration whenever a reload or reset
 * happens. Both hooks defer the work by one tick through the Bukkit scheduler.
 * applyGameConfigurations then reads values from the configuration providers, adjusts the world
 * border, hands the lobby's disallowed events to the action preventer and restarts scoreboard
 * updates.
 */
package de.galnono;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.IReloadable;
import de.galnono.api.IResettable;
import de.galnono.api.core.config.EventType;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.config.LobbyConfiguration;
import de.galnono.game.scoreboard.IGameScoreboardManager;
import de.galnono.guice.interfaces.WorldRetriever;
import de.galnono.handlers.PlayerActionPreventer;

import org.bukkit.World;
import org.bukkit.scheduler.BukkitScheduler;

@Singleton
public class GameConfigApplyManager implements IReloadable, IResettable {

    private final IGameScoreboardManager gameScoreboardManager;
    private final PlayerActionPreventer playerActionPreventer;
    private final Provider<MapConfiguration> mapConfigurationProvider;
    private final Provider<LobbyConfiguration> lobbyConfigurationProvider;
    private final WorldRetriever worldRetriever;
    private final BukkitScheduler scheduler;
    private final ISillyCore sillyCore;

    @Inject
    public GameConfigApplyManager(IGameScoreboardManager gameScoreboardManager,
                                  PlayerActionPreventer playerActionPreventer,
                                  Provider<MapConfiguration> mapConfigurationProvider,
                                  Provider<LobbyConfiguration> lobbyConfigurationProvider,
                                  WorldRetriever worldRetriever,
                                  BukkitScheduler scheduler,
                                  ISillyCore sillyCore) {
        this.lobbyConfigurationProvider = lobbyConfigurationProvider;
        this.mapConfigurationProvider = mapConfigurationProvider;
        this.playerActionPreventer = playerActionPreventer;
        this.gameScoreboardManager = gameScoreboardManager;
        this.worldRetriever = worldRetriever;
        this.sillyCore = sillyCore;
        this.scheduler = scheduler;
    }

    @Override
    public void reload() {
        // Applied one tick later
        scheduler.runTaskLater(sillyCore.getPlugin(), this::applyGameConfigurations, 1L);
    }

    @Override
    public void reset() {
        // Applied one tick later
        scheduler.runTaskLater(sillyCore.getPlugin(), this::applyGameConfigurations, 1L);
    }

    public void applyGameConfigurations() {
        // Apply map settings
        MapConfiguration mapConfiguration = mapConfigurationProvider.get();
        World world = worldRetriever.getWorldByName(mapConfiguration.worldName());
        // If no world matches the configured name, the border is left untouched, but the lobby and
        // scoreboard steps below still run.
        if (world != null) {
            // Apply border center(+0.5 to center in block)
            world.getWorldBorder().setCenter(mapConfiguration.centerX() + 0.5, mapConfiguration.centerZ() + 0.5);

            // Apply border size
            world.getWorldBorder().setSize(mapConfiguration.borderRadius() * 2);
        }

        EventType[] disallowedOutsideGame = lobbyConfigurationProvider.get().disallowedEvents();
        // The lobby configuration's disallowed events are passed to the preventer on every apply,
        // not only at startup.
        playerActionPreventer.applyListeners(disallowedOutsideGame);

        // Apply scoreboard settings
        gameScoreboardManager.updateScoreboardSettings();
        gameScoreboardManager.startScoreboardUpdateTask();
    }

    @Override
    public int getPriority() {
        // Same value as the dependency checker; reloadables are sorted ascending by this number.
        return 50;
    }
}
