package com.github.galnono.utils;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Sends chat messages with a fixed prefix in front of them.
 */
public class AdventureUtil {

    /**
     * Reused unchanged for every message.
     */
    private final Component prefix;

    /**
     * @param prefix put in front of every message as is, so it should end with its separator
     */
    public AdventureUtil(Component prefix) {
        this.prefix = prefix;
    }

    /**
     * The target may be a player or the console.
     */
    public void sendWithPrefix(Component message, CommandSender target) {
        target.sendMessage(withPrefix(message));
    }

    /**
     * Sends to every online player and the console.
     */
    public void broadcastWithPrefix(Component message) {
        Bukkit.broadcast(withPrefix(message));
    }

    /**
     * Prefix and message are siblings under an unstyled parent, so the message does not inherit
     * the prefix's colour and bold style.
     */
    private Component withPrefix(Component message) {
        return Component.textOfChildren(prefix, message);
    }
}
