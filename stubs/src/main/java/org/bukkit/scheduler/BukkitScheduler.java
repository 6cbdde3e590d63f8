// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on ticks of the main thread ({@link #tick()}); asynchronous ones run on a pool when they are due.
 */
public class BukkitScheduler {
    private static final Logger LOGGER = Logger.getLogger("Scheduler");

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    /**
     * Nothing here checks that the plug-in is enabled. Bukkit's scheduler throws
     * IllegalPluginAccessException when a disabled plug-in schedules a task.
     */
    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        BukkitTask task = new BukkitTask(ids.incrementAndGet(), plugin, body, sync, currentTick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(period, 1));
    }

    /**
     * A repeating task that is handed itself, so that it can cancel itself.
     */
    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        AtomicReference<BukkitTask> self = new AtomicReference<>();
        self.set(schedule(plugin, () -> task.accept(self.get()), true, delay, Math.max(period, 1)));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    /**
     * One tick: runs the due tasks in the order they were scheduled; call it on the main thread.
     */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            due = tasks.stream().filter(t -> t.getNextRun() <= currentTick).sorted(Comparator.comparingInt(BukkitTask::getTaskId)).toList();
            for (BukkitTask task : due) {
                if (task.getPeriod() > 0) {
                    task.setNextRun(task.getNextRun() + task.getPeriod());
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (BukkitTask task : due) {
            if (task.isCancelled() || !task.getOwner().isEnabled()) {
                continue;
            }
            if (task.isSync()) {
                runSafely(task);
            } else {
                pool.submit(() -> runSafely(task));
            }
        }
    }

    private void runSafely(BukkitTask task) {
        try {
            task.run();
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, "Task #" + task.getTaskId() + " for " + task.getOwner().getName() + " generated an exception", t);
        }
    }
}
