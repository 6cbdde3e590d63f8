// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.command;

/**
 * Both a command's executor and its completer.
 */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
