/*
 * A configurable phase action that sends fixed chat messages when its phase starts and again when
 * it ends. Both hooks follow the same path. If the configured list is empty they stop. Otherwise
 * they either hand each message to the server-wide broadcast or resolve the current participants
 * and message each one directly. The record holds the two message lists and the audience switch,
 * with annotations that label each field in the configuration GUI.
 */
package de.galnono.actions;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionCategory;
import de.galnono.api.annotations.PhaseActionExecution;
import de.galnono.api.annotations.PhaseActionExecutionPolicy;
import de.galnono.api.annotations.PhaseActionFormattedDescription;
import de.galnono.api.annotations.PhaseActionFormattedName;
import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.annotations.PhaseActionMaterial;
import de.galnono.api.annotations.config.GuiDescription;
import de.galnono.api.annotations.config.GuiIcon;
import de.galnono.api.annotations.config.GuiName;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;
import de.galnono.guice.interfaces.Broadcaster;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PhaseActionId("chat_message_broadcaster")
@PhaseActionMaterial(Material.PAPER)
@PhaseActionFormattedName("<#ffaaff>Chat Message Broadcaster")
@PhaseActionFormattedDescription("<#ffaaff>Broadcasts messages to all players")
@PhaseActionExecutionPolicy(PhaseActionExecution.MULTIPLE_INSTANCES)
@PhaseActionCategory(ActionCategory.COMMUNICATION)
public class ChatMessageBroadcaster extends ConfigurablePhaseAction<ChatMessageBroadcaster.ChatMessageBroadcasterConfiguration> {

    private final Broadcaster broadcaster;
    private final IParticipantManager participantManager;

    /**
     * The configuration comes from the assisted factory call, while the participant manager and
     * broadcaster are supplied by injection.
     */
    @Inject
    public ChatMessageBroadcaster(@Assisted ChatMessageBroadcasterConfiguration configuration, IParticipantManager participantManager, Broadcaster broadcaster) {
        super(configuration);
        this.participantManager = participantManager;
        this.broadcaster = broadcaster;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        // An empty start list ends the hook before any participant lookup or send.
        if (getConfiguration().messagesOnStart().isEmpty()) return;
        ChatMessageBroadcasterConfiguration conf = getConfiguration();
        if (conf.onlyToParticipants()) {
            // Participants are resolved at the moment the phase begins, so players who join
            // afterwards do not receive these messages.
            List<Player> players = participantManager.getAllParticipants().stream().map(IParticipant::getPlayer).toList();
            sendMessagesToPlayers(players, conf.messagesOnStart());
        } else {
            // null tells sendMessagesToPlayers to use the server-wide broadcast instead of a
            // player list.
            sendMessagesToPlayers(null, conf.messagesOnStart());
        }
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        if (getConfiguration().messagesOnEnd().isEmpty()) return;
        ChatMessageBroadcasterConfiguration conf = getConfiguration();
        if (conf.onlyToParticipants()) {
            // The participant list is looked up again rather than reused from the start, so it
            // reflects who is participating when the phase ends.
            List<Player> players = participantManager.getAllParticipants().stream().map(IParticipant::getPlayer).toList();
            sendMessagesToPlayers(players, conf.messagesOnEnd());
        } else {
            sendMessagesToPlayers(null, conf.messagesOnEnd());
        }
    }

    /**
     * A null list sends every message through broadcaster.broadcast. A non-null list sends each
     * message without prefix, player by player. With 2 players and 3 messages six sends occur, and
     * each player sees the three in configured order. An empty player list sends nothing.
     */
    private void sendMessagesToPlayers(@Nullable List<Player> players, @NotNull List<String> strings) {
        if (players == null) {
            for (String message : strings) {
                this.broadcaster.broadcast(message);
            }
            return;
        }
        for (Player player : players) {
            for (String message : strings) {
                this.broadcaster.sendWithoutPrefix(message, player);
            }
        }
    }

    /**
     * Start and end lists are sent independently, so either may be empty to speak at only one end
     * of the phase; onlyToParticipants applies to both.
     */
    public record ChatMessageBroadcasterConfiguration(
            @GuiName("Messages on Start") @GuiDescription("Messages that will be sent to all players on start of the phase<br>These can contain colorcodes as supported by SillyCore<br>Value(s): %value%") @GuiIcon(Material.PAPER) List<String> messagesOnStart,
            @GuiName("Messages on End") @GuiDescription("Messages that will be sent to all players on end of the phase<br>These can contain colorcodes as supported by SillyCore<br>Value(s): %value%") @GuiIcon(Material.PAPER) List<String> messagesOnEnd,
            @GuiName("Only to Participants") @GuiDescription("Whether the messages should only be sent to players that are <br>participating in the game or to all players on the server<br><br>Value: %value%") @GuiIcon(Material.PLAYER_HEAD) boolean onlyToParticipants) {
    }
}
