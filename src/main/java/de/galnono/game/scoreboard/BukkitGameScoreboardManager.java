/*
 * Tracks one GameScoreboard per player UUID and picks the title and lines they show from the
 * game's state. Showing and hiding add and remove map entries. updateScoreboardSettings pushes the
 * currently resolved settings to every board, and startScoreboardUpdateTask runs a repeating
 * Bukkit task that redraws all boards. Settings come from the current phase's configuration when
 * one applies, and otherwise from the default scoreboard section.
 */
package de.galnono.game.scoreboard;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.SillyCore;
import de.galnono.api.game.phases.IGamePhase;
import de.galnono.config.ScoreboardConfig;
import de.galnono.game.Game;
import de.galnono.guice.factories.GameScoreboardFactory;
import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;

@Singleton
public class BukkitGameScoreboardManager implements IGameScoreboardManager {

    private final Map<UUID, GameScoreboard> scoreboards = new HashMap<>();
    @Inject
    private ScoreboardConfig config;
    @Inject
    private GameScoreboardFactory scoreboardFactory;
    @Inject
    private Game game;
    @Inject
    private SillyCore sillyCore;
    @Inject
    private PlayerRetriever playerRetriever;
    @Inject
    private BukkitScheduler scheduler;
    /**
     * Static, so one running timer is shared by every instance of this class;
     * startScoreboardUpdateTask cancels it before scheduling a new one.
     */
    private static BukkitTask scoreboardTask;


    @Override
    public void showScoreboardToPlayer(UUID playerId) {
        Player player = playerRetriever.retrievePlayerByUuid(playerId);
        // An offline or unknown player gets no board and no map entry.
        if (player == null) return;
        if (scoreboards.containsKey(playerId)) {
            GameScoreboard existingSb = scoreboards.get(playerId);
            // Reusing the stored board keeps its objective and re-applies whatever settings match
            // the phase now.
            existingSb.setPhaseSettings(resolveCurrentPhaseSettings());
            existingSb.showPlayer(player);
            existingSb.update();
            return;
        }
        // The objective name is "gsb" followed by the UUID, and the display name starts empty;
        // setPhaseSettings then sets the real title.
        GameScoreboard sb = scoreboardFactory.create("gsb" + playerId, Criteria.DUMMY, Component.text(""), playerId);
        sb.setPhaseSettings(resolveCurrentPhaseSettings());
        sb.showPlayer(player);
        scoreboards.put(playerId, sb);
    }

    @Override
    public void hideScoreboardForPlayer(UUID playerId) {
        if (!scoreboards.containsKey(playerId)) return;
        GameScoreboard sb = scoreboards.get(playerId);
        // The entry is dropped before the player lookup, so when the player is not found the board
        // leaves the map without hidePlayer being called.
        scoreboards.remove(playerId);
        Player player = playerRetriever.retrievePlayerByUuid(playerId);
        if (player == null) return;
        sb.hidePlayer(player);
    }

    @Override
    public void updateScoreboardSettings() {
        // Resolved once and shared, since every board shows the same phase. Each setPhaseSettings
        // call redraws the title and lines at once.
        ScoreboardConfig.ScoreboardSettings settings = resolveCurrentPhaseSettings();
        scoreboards.forEach((uuid, gameScoreboard) -> gameScoreboard.setPhaseSettings(settings));
    }

    private ScoreboardConfig.ScoreboardSettings resolveCurrentPhaseSettings() {
        // Outside a running game, or with no phase scheduled, the default scoreboard applies.
        if (!game.isRunning())
            return config.getScoreboard();
        IGamePhase phase = game.getCurrentPhaseSchedule();
        if (phase == null)
            return config.getScoreboard();
        String currentsPhaseName = phase.getPhaseDto().name();
        Map<String, ScoreboardConfig.PhaseSettings> phaseSettingsMap = config.getPhases();
        ScoreboardConfig.PhaseSettings phaseSettings = phaseSettingsMap.entrySet()
                .stream()
                .filter(entry -> currentsPhaseName.equalsIgnoreCase(entry.getKey()))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(null);
        // "*" acts as the fallback entry for phases without their own settings
        if (phaseSettings == null)
            phaseSettings = phaseSettingsMap.get("*");
        // A matched entry that is disabled also yields the default. The "*" entry is only tried
        // when no named entry matched, not when the matched one is disabled.
        if (phaseSettings != null && phaseSettings.enabled())
            return new ScoreboardConfig.ScoreboardSettings(phaseSettings.title(), phaseSettings.lines());
        return config.getScoreboard();
    }

    @Override
    public void startScoreboardUpdateTask() {
        if (scoreboardTask != null && !scoreboardTask.isCancelled())
            scoreboardTask.cancel();
        if (!config.getGlobal().enabled()) {
            // Iterates a copy of the keys because hideScoreboardForPlayer removes entries from the
            // map, and iterating keySet directly would throw ConcurrentModificationException.
            List.copyOf(scoreboards.keySet()).forEach(this::hideScoreboardForPlayer);
            return;
        }
        // Attaches each tracked board to its player again before the timer starts; players who
        // cannot be found are skipped.
        scoreboards.forEach((uuid, sb) -> {
            Player player = playerRetriever.retrievePlayerByUuid(uuid);
            if (player == null) return;
            sb.showPlayer(player);
        });
        // The first run has no delay, and after that it repeats every updateInterval server ticks.
        scoreboardTask = scheduler.runTaskTimer(
                sillyCore,
                this::updateAll,
                0L, config.getGlobal().updateInterval()
        );
    }

    private void updateAll() {
        scoreboards.forEach((uuid, sb) -> sb.update());
    }
}
