/*
 * Runs a single repeating Bukkit scheduler task that invokes the supplied tick callback. start
 * schedules the task only when none is active, stop cancels and clears it, and isRunning reports
 * whether a stored task exists and is not cancelled.
 */
package de.galnono.game;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.guice.interfaces.IGameLoop;

import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

@Singleton
public class BukkitGameLoop implements IGameLoop {

    /**
     * Values are in server ticks; 20 ticks is one second at the normal rate, so the first tick
     * comes after about a second and then repeats every second.
     */
    private static final int TICK_DELAY = 20;
    private static final int TICK_PERIOD = 20;

    private final BukkitScheduler scheduler;
    private final ISillyCore core;
    /**
     * getAndSet(null) in stop hands the task to only one caller, so it is cancelled once and the
     * slot is cleared.
     */
    private final AtomicReference<BukkitTask> currentTask = new AtomicReference<>();

    @Inject
    public BukkitGameLoop(BukkitScheduler scheduler, ISillyCore core) {
        this.scheduler = scheduler;
        this.core = core;
    }

    @Override
    public void start(Runnable tick) {
        // A second start while a task is active is a no-op, and its tick argument is discarded.
        if (isRunning()) {
            return;
        }
        BukkitTask task = scheduler.runTaskTimer(core.getPlugin(), tick, TICK_DELAY, TICK_PERIOD);
        currentTask.set(task);
    }

    @Override
    public void stop() {
        BukkitTask task = currentTask.getAndSet(null);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        BukkitTask task = currentTask.get();
        // A task cancelled elsewhere counts as not running, which lets start schedule a fresh one.
        return task != null && !task.isCancelled();
    }
}
