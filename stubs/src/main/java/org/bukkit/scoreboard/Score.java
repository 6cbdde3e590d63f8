// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scoreboard;

/**
 * An entry's score in an objective.
 */
public class Score {
    private final String entry;
    private final Scoreboard scoreboard;
    private final Objective objective;

    Score(String entry, Scoreboard scoreboard, Objective objective) {
        this.entry = entry;
        this.scoreboard = scoreboard;
        this.objective = objective;
    }

    public int getScore() {
        return scoreboard.scores(objective).getOrDefault(entry, 0);
    }

    public void setScore(int score) {
        scoreboard.scores(objective).put(entry, score);
    }
}
