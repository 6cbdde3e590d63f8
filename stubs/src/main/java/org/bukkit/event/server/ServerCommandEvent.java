// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Called when the console runs a command.
 */
public class ServerCommandEvent extends org.bukkit.event.Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private String command;
    private boolean cancelled;

    public ServerCommandEvent(CommandSender sender, String command) {
        // The sender is dropped here; Paper keeps it and returns it from getSender.
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
