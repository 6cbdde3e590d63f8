// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scoreboard;

/**
 * What an objective counts; DUMMY is set only by plug-ins.
 */
public final class Criteria {
    public static final Criteria DUMMY = new Criteria("dummy");

    private final String name;

    private Criteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
