/*
 * Sends fixed messages to single players: removal and kill notices through the broadcaster's
 * prefixed send, a death notice as both a chat message and a title, and a death announcement as a
 * plain message. The broadcaster is injected into the field.
 */
package de.galnono.game.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.guice.interfaces.Broadcaster;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.TitlePart;

import org.bukkit.entity.Player;

@Singleton
public class ParticipantNotificationService {

  @Inject
  private Broadcaster broadcaster;

  public void notifyParticipantRemoved(Player player) {
    broadcaster.sendWithPrefix(Component.text("You are no longer a participant!", ColorPalette.COLOR_RED), player);
  }

  public void sendDeathNotification(Player diedPlayer, int rank) {
    // A null dead player is ignored, so nothing is sent.
    if (diedPlayer == null) return;
    broadcaster.sendWithPrefix(Component.text("You have died!", ColorPalette.COLOR_RED), diedPlayer);
    diedPlayer.sendTitlePart(TitlePart.TITLE, Component.text("You have died!", ColorPalette.COLOR_YELLOW));
    // The rank is shown as given; for example, 3 appears as "Your rank is: 3".
    diedPlayer.sendTitlePart(TitlePart.SUBTITLE, Component.text("Your rank is: " + rank, ColorPalette.COLOR_YELLOW));
  }

  public void sendKillNotification(Player killer, String victimName) {
    broadcaster.sendWithPrefix(Component.text("You have killed " + victimName + "!", ColorPalette.COLOR_GREEN), killer);
  }

  public void broadcastDeathMessage(Player player, String deadPlayerName) {
    // Sends directly to the given player without the broadcaster prefix.
    player.sendMessage(Component.text(deadPlayerName + " has died!", ColorPalette.COLOR_RED));
  }
}
