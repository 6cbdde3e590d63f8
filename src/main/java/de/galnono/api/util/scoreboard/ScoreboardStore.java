/*
 * Groups a Bukkit scoreboard with its objective and a map of teams keyed by line number.
 */
package de.galnono.api.util.scoreboard;

import java.util.Map;

import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public record ScoreboardStore (Scoreboard scoreboard, Objective objective, Map<Integer, Team> lines) {}
