// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A scheduled task: runs once or every period ticks until cancelled.
 */
public class BukkitTask {
    private final int taskId;
    private final Plugin owner;
    private final Runnable body;
    private final boolean sync;
    private final long period;
    private long nextRun;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable body, boolean sync, long nextRun, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.body = body;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    long getNextRun() {
        return nextRun;
    }

    long getPeriod() {
        return period;
    }

    void setNextRun(long nextRun) {
        this.nextRun = nextRun;
    }

    void run() {
        body.run();
    }
}
