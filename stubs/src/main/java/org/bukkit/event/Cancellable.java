// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event;

/**
 * An event that a listener can cancel.
 */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
