// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

/**
 * A named objective of a scoreboard, shown in a display slot.
 */
public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private Component displayName;
    private DisplaySlot displaySlot;

    Objective(Scoreboard scoreboard, String name, Criteria criteria, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.getObjectives().stream().filter(o -> o.displaySlot == slot).forEach(o -> o.displaySlot = null);
        displaySlot = slot;
    }

    public Score getScore(String entry) {
        return new Score(entry, scoreboard, this);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
