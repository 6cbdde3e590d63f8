// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

/**
 * A team of a scoreboard; its prefix and suffix are shown around its entries.
 */
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix == null ? Component.empty() : prefix;
    }

    public Component suffix() {
        return suffix;
    }

    public void suffix(Component suffix) {
        this.suffix = suffix == null ? Component.empty() : suffix;
    }

    public void addEntry(String entry) {
        scoreboard.getTeams().forEach(t -> t.entries.remove(entry));
        entries.add(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public void unregister() {
        // Later calls on this team still work here; on an unregistered Bukkit team they throw
        // IllegalStateException.
        scoreboard.removeTeam(this);
    }
}
