/*
 * Broadcaster for Bukkit, bound as a Guice singleton. Each String overload parses its text with
 * StringParser and hands the result to the matching Component overload. Prefixed output goes
 * through AdventureUtil. Permission-based sends and broadcast walk the online players supplied by
 * PlayerRetriever.
 */
package de.galnono.bukkit;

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
    public BukkitBroadcaster(AdventureUtil adventureUtil, PlayerRetriever playerRetriever) {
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
     * Only online players holding the permission receive the message. The console is not among the
     * recipients.
     */
    @Override
    public void sendWithPrefix(Component message, String permission) {
        playerRetriever.retrieveOnlinePlayers().stream()
                .filter(player -> player.hasPermission(permission))
                .forEach(player -> adventureUtil.sendWithPrefix(message, player));
    }

    @Override
    public void broadcastWithPrefix(Component message) {
        // Who receives this is left entirely to AdventureUtil.
        adventureUtil.broadcastWithPrefix(message);
    }

    @Override
    public void broadcast(Component message) {
        // Calls sendWithPrefix once for each online player from the retriever.
        playerRetriever.retrieveOnlinePlayers().forEach(player -> adventureUtil.sendWithPrefix(message, player));
    }

    @Override
    public void broadcast(String message) {
        broadcast(StringParser.parse(message));
    }

    @Override
    public void sendWithoutPrefix(String s, Player player) {
        // Goes straight to the player rather than through AdventureUtil, so no prefix is added.
        player.sendMessage(StringParser.parse(s));
    }

    @Override
    public void sendWithoutPrefix(Component s, Player player) {
        player.sendMessage(s);
    }
}
