package de.galnono.guice.interfaces;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Overloads send to a CommandSender or a Player, or to every online player holding a permission
 * given as a string, and take a message as plain text or Component.
 */
public interface Broadcaster {

    //Send to single player
    void sendWithPrefix(String message, String permission);

    void sendWithPrefix(String message, CommandSender sender);

    //Send to single player
    void sendWithPrefix(Component message, CommandSender sender);

    void sendWithPrefix(Component message, String permission);

    /**
     * Broadcast variant that adds the prefix; the plain broadcast overloads take no prefix
     * parameter.
     */
    void broadcastWithPrefix(Component message);

    void broadcast(Component message);

    void broadcast(String message);

    void sendWithoutPrefix(String message, Player player);

    void sendWithoutPrefix(Component component, Player player);
}
