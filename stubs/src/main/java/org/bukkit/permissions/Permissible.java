// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.permissions;

/**
 * Something that holds permissions.
 */
public interface Permissible {
    boolean hasPermission(String permission);

    boolean isOp();
}
