/*
 * Boolean future in which true means expired and false means succeeded; the callbacks for each
 * value are run on the main thread. runEverySecond starts a repeating task that passes a countdown
 * to its callback until the future completes.
 */
package de.galnono.api.events.handling;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class TimedListenerFuture extends CompletableFuture<Boolean> {

    private final Plugin plugin;
    /**
     * Counts down from the constructor value, so 10 gives 10, 9, 8 and onward to the runnable.
     */
    private long seconds;
    private BukkitTask task;

    public TimedListenerFuture(Plugin plugin, long seconds) {
        this.plugin = plugin;
        this.seconds = seconds;
    }

    public TimedListenerFuture thenIfExpired(Runnable runnable) {
        thenAccept(expired -> {
            if (expired) {
                Bukkit.getScheduler().runTask(plugin, runnable);
            }
        });
        return this;
    }

    public TimedListenerFuture thenIfSucceeded(Runnable runnable) {
        thenAccept(expired -> {
            if (!expired) {
                Bukkit.getScheduler().runTask(plugin, runnable);
            }
        });
        return this;
    }

    public TimedListenerFuture runEverySecond(SecondRunnable runnable) {
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The timer task is cancelled once the future completes, without a further run.
            if (isDone()) {
                task.cancel();
                return;
            }
            runnable.run(seconds);
            // Nothing stops the count at zero; only completion of the future ends the timer.
            seconds--;
        }, 0, 20);
        return this;
    }

    public interface SecondRunnable {
        void run(long seconds);
    }
}
