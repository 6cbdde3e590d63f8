// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.command;

/**
 * A command with its name, usage line and permission.
 */
public abstract class Command {
    private final String name;
    private final String usage;
    private final String permission;

    protected Command(String name, String usage, String permission) {
        this.name = name;
        this.usage = usage;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
