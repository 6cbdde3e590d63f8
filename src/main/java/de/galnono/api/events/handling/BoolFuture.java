/*
 * Boolean future whose registration methods attach callbacks that run only when the completed
 * value matches; each returns this, so calls can be chained.
 */
package de.galnono.api.events.handling;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BoolFuture extends CompletableFuture<Boolean> {

    private final Plugin plugin;

    public BoolFuture(Plugin plugin) {
        this.plugin = plugin;
    }

    public BoolFuture thenIfTrue(Runnable runnable) {
        thenAccept(value -> {
            if (value) {
                // runTask hands the runnable to the server's main thread instead of running it on
                // whichever thread completed the future.
                Bukkit.getScheduler().runTask(plugin, runnable);
            }
        });
        return this;
    }

    public BoolFuture thenIfFalse(Runnable runnable) {
        thenAccept(value -> {
            if (!value) {
                Bukkit.getScheduler().runTask(plugin, runnable);
            }
        });
        return this;
    }

}
