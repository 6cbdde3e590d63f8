/*
 * Sends game messages to players. Removal, death and kill notices go as prefixed chat lines
 * through the broadcaster, and a death also shows a title with the rank as subtitle. The death
 * broadcast goes directly to one given player, without the prefix.
 */
package de.galnono.game.players;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.guice.interfaces.Broadcaster;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.TitlePart;

import org.bukkit.entity.Player;

@Singleton
public class ParticipatorNotificationService {

    @Inject
    private Broadcaster broadcaster;

    public void notifyParticipatorRemoved(Player player) {
        broadcaster.sendWithPrefix(Component.text("You are no longer a participator!", ColorPalette.COLOR_RED), player);
    }

    public void sendDeathNotification(Player diedPlayer, int rank) {
        // Returns silently on a null player, so a player lookup that found nobody can be passed
        // straight in.
        if (diedPlayer == null) return;

        broadcaster.sendWithPrefix(Component.text("You have died!", ColorPalette.COLOR_RED), diedPlayer);
        diedPlayer.sendTitlePart(TitlePart.TITLE, Component.text("You have died!", ColorPalette.COLOR_YELLOW));
        diedPlayer.sendTitlePart(TitlePart.SUBTITLE, Component.text("Your rank is: " + rank, ColorPalette.COLOR_YELLOW));
    }

    public void sendKillNotification(Player killer, String victimName) {
        broadcaster.sendWithPrefix(Component.text("You have killed " + victimName + "!", ColorPalette.COLOR_GREEN), killer);
    }

    /**
     * Reaches a single recipient; telling everyone means calling this once per player.
     */
    public void broadcastDeathMessage(Player player, String deadPlayerName) {
        player.sendMessage(Component.text(deadPlayerName + " has died!", ColorPalette.COLOR_RED));
    }
}
