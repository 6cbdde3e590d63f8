package de.galnono.api.util.scoreboard;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.jetbrains.annotations.Nullable;

/**
 * A sidebar on a scoreboard of its own. Each line is a team whose prefix is the line's text, so
 * the text can change without the entry changing.
 */
public abstract class ScoreboardUI {

    private static final String LINE_TEAM_PREFIX = "line-";

    private final ScoreboardStore scoreboardStore;

    /**
     * Does not call {@link #update()}: subclass fields are not set yet while this runs.
     *
     * @param plugin the owning plugin; the base class itself does not need it
     */
    protected ScoreboardUI(JavaPlugin plugin, String name, Criteria criteria, Component displayName) {
        // A scoreboard of its own, so these teams and this objective never touch the main
        // scoreboard.
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        // The scoreboard is new, so the objective name cannot clash.
        Objective objective = scoreboard.registerNewObjective(name, criteria, displayName);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        // The line map starts empty; setScore adds one team per line.
        this.scoreboardStore = new ScoreboardStore(scoreboard, objective, new HashMap<>());
    }

    protected ScoreboardStore getScoreboardStore() {
        return scoreboardStore;
    }

    /**
     * Redraws the lines.
     */
    public abstract void update();

    /**
     * Line i gets score i, so higher lines sit higher in the sidebar; null text removes the line.
     */
    protected void setScore(int line, @Nullable Component text) {
        // The same line always maps to the same entry, so the sidebar row keeps its place while
        // its text changes.
        String entry = entryOf(line);
        if (text == null) {
            // Only the score is reset. The team stays in the map and is reused if the line is set
            // again.
            scoreboardStore.scoreboard().resetScores(entry);
            return;
        }
        // Registered at most once per line. A second registerNewTeam under the same "line-" name
        // would throw.
        Team team = scoreboardStore.lines().computeIfAbsent(line, l -> {
            Team newTeam = scoreboardStore.scoreboard().registerNewTeam(LINE_TEAM_PREFIX + l);
            newTeam.addEntry(entry);
            return newTeam;
        });
        team.prefix(text);
        scoreboardStore.objective().getScore(entry).setScore(line);
    }

    public void showPlayer(Player player) {
        player.setScoreboard(scoreboardStore.scoreboard());
    }

    /**
     * Puts the player back on the server's main scoreboard.
     */
    public void hidePlayer(Player player) {
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /**
     * A unique entry that shows nothing: each hex digit of the line behind a colour code, so line
     * 10 gives "§a".
     */
    private static String entryOf(int line) {
        // Each character is matched and written back after "§": 26 gives "1a", then "§1§a".
        // Distinct lines give distinct hex, so entries never collide.
        return Integer.toHexString(line).replaceAll(".", "§$0");
    }
}
