// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

/**
 * Objectives with their scores, and teams.
 */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(this, name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(DisplaySlot slot) {
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    public Set<Objective> getObjectives() {
        return Set.copyOf(objectives.values());
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Set<Team> getTeams() {
        return Set.copyOf(teams.values());
    }

    void removeTeam(Team team) {
        teams.remove(team.getName());
    }

    Map<String, Integer> scores(Objective objective) {
        return scores.computeIfAbsent(objective, o -> new LinkedHashMap<>());
    }

    public void resetScores(String entry) {
        scores.values().forEach(s -> s.remove(entry));
    }

    /**
     * The sidebar as a player sees it: the title, then each entry's team prefix, entry and suffix, highest score first.
     */
    public List<Component> sidebar() {
        // Paper's Scoreboard has no such method, since the client draws the sidebar itself. Here
        // the host reads it through this method for its board action.
        List<Component> lines = new ArrayList<>();
        Objective objective = getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            return lines;
        }
        lines.add(objective.displayName());
        scores(objective).entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .forEach(e -> {
                    Team team = teams.values().stream().filter(t -> t.hasEntry(e.getKey())).findFirst().orElse(null);
                    lines.add(team == null ? Component.text(e.getKey()) : team.prefix().append(team.suffix()));
                });
        return lines;
    }
}
