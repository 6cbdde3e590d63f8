// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.permissions.Permissible;

/**
 * Who sends a command: a player or the console.
 */
public interface CommandSender extends Audience, Permissible {
    String getName();

    default void sendMessage(String message) {
        sendMessage(Component.text(message));
    }
}
