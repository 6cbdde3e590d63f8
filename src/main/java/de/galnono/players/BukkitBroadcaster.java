/*
 * Sends chat messages to players and command senders. String overloads parse their text with
 * StringParser into a Component and delegate to the matching Component overload. Prefixed output
 * goes through AdventureUtil. Permission-based and broadcast sends walk the online players
 * returned by PlayerRetriever.
 */
package de.galnono.players;

import com.github.galnono.utils.AdventureUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.util.parser.StringParser;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.PlayerRetriever;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public class BukkitBroadcaster implements Broadcaster {
    private final AdventureUtil adventureUtil;
    private final PlayerRetriever playerRetriever;

    @Inject
    public BukkitBroadcaster(AdventureUtil adventureUtil,PlayerRetriever playerRetriever) {
        this.adventureUtil = adventureUtil;
        this.playerRetriever = playerRetriever;
    }

    @Override
    public void sendWithPrefix(String message, String permission) {
        sendWithPrefix(StringParser.parse(message), permission);
    }

    @Override
    public void sendWithPrefix(String message, CommandSender sender) {
        sendWithPrefix(StringParser.parse(message), sender);
    }

    @Override
    public void sendWithPrefix(Component message, CommandSender sender) {
        adventureUtil.sendWithPrefix(message, sender);
    }

    /**
     * Only online players holding the permission receive the message; the sender's console is not
     * among the recipients.
     */
    @Override
    public void sendWithPrefix(Component message, String permission) {
        playerRetriever.retrieveOnlinePlayers().stream().filter(player -> player.hasPermission(permission)).forEach(player -> adventureUtil.sendWithPrefix(message, player));
    }

    @Override
    public void broadcastWithPrefix(Component message) {
        adventureUtil.broadcastWithPrefix(message);
    }

    /**
     * Goes player by player through adventureUtil.sendWithPrefix, so each online player gets the
     * prefixed form. It does not use AdventureUtil's own broadcast.
     */
    @Override
    public void broadcast(Component message) {
        playerRetriever.retrieveOnlinePlayers().forEach(player -> adventureUtil.sendWithPrefix(message, player));
    }

    @Override
    public void broadcast(String message) {
        broadcast(StringParser.parse(message));
    }

    /**
     * Parses the text and sends it straight to the player, bypassing AdventureUtil and its prefix.
     */
    @Override
    public void sendWithoutPrefix(String message, Player player) {
        player.sendMessage(StringParser.parse(message));
    }

    @Override
    public void sendWithoutPrefix(Component message, Player player) {
        player.sendMessage(message);
    }
}
