// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a command; false makes the server print the command's usage.
 */
public interface CommandExecutor {
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}
