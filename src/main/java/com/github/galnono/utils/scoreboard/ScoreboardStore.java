/*
 * Immutable record bundling a scoreboard, its objective and a map from integer keys to teams.
 */
package com.github.galnono.utils.scoreboard;

import java.util.Map;

import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public record ScoreboardStore(Scoreboard scoreboard, Objective objective, Map<Integer, Team> lines) {
}
