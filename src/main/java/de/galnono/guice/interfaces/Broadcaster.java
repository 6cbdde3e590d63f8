package de.galnono.guice.interfaces;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Overloads accept a player either as a name string, a CommandSender or a Player, and a message as
 * plain text or Component.
 */
public interface Broadcaster {

    //Send to single player
    void sendWithPrefix(String message, String player);

    void sendWithPrefix(String message, CommandSender player);

    //Send to single player
    void sendWithPrefix(Component message, CommandSender player);

    void sendWithPrefix(Component message, String player);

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
