// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR, PLAYER_LIST, BELOW_NAME
}
