// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A boss bar shown to the players added to it while visible.
 */
public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A new title is printed to the bar's players; the same title again is not.
     */
    public void setTitle(String title) {
        boolean changed = !title.equals(this.title);
        this.title = title;
        if (changed) {
            show();
        }
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void removeAll() {
        players.clear();
    }

    private void show() {
        if (visible) {
            players.forEach(p -> p.printLine("bossbar", title));
        }
    }
}
