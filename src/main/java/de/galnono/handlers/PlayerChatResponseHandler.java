package de.galnono.handlers;

import static de.galnono.api.constants.ColorPalette.COLOR_GREEN;
import static de.galnono.api.constants.ColorPalette.COLOR_GREY;
import static de.galnono.api.constants.ColorPalette.COLOR_RED;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.IManagedListener;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.guice.interfaces.Broadcaster;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

@Singleton
public class PlayerChatResponseHandler {
    @Inject
    private IEventListenerManager eventListenerManager;
    @Inject
    private ISillyCore sillyCore;
    @Inject
    private Broadcaster broadcaster;
    @Inject
    private BukkitScheduler scheduler;

    /**
     * Holds at most one pending listener per player, so a new question replaces an older one for
     * the same player.
     */
    private final Map<UUID, IManagedListener> listeners = new HashMap<>();

    private PlayerRunnable defaultActionOnExpire(Player player) {
        return new PlayerRunnable(player) {
            @Override
            public void run() {
                broadcaster.sendWithPrefix("<" + COLOR_GREY.asHexString() + ">You took too long to respond!", getPlayer());
                SoundLibrary.ABORTED_OR_DENIED.playSound(getPlayer());
            }
        };
    }

    public CompletableFuture<String> timedResponse(Player player, String[] questionLines, long timeToRespond) {
        // The default pattern accepts any input, including an empty string, so an empty reply is
        // only rejected by isEmpty.
        return timedResponse(player, questionLines, timeToRespond, Pattern.compile("(?i).*"), null, defaultActionOnExpire(player));
    }

    public CompletableFuture<String> timedResponse(Player player, @Nullable String[] questionLines, long timeToRespond, Pattern regexPattern) {
        return timedResponse(player, questionLines, timeToRespond, regexPattern, null, defaultActionOnExpire(player));
    }

    public CompletableFuture<String> timedResponse(Player player, String[] questionLines, long timeToRespond, Pattern regexPattern, Predicate<String> additionalValidation) {
        return timedResponse(player, questionLines, timeToRespond, regexPattern, additionalValidation, defaultActionOnExpire(player));
    }

    public CompletableFuture<String> timedResponse(Player player, String[] questionLines, long timeToRespond, Predicate<String> additionalValidation) {
        return timedResponse(player, questionLines, timeToRespond, Pattern.compile("(?i).*"), additionalValidation, defaultActionOnExpire(player));
    }

    public CompletableFuture<String> timedResponse(Player player, String[] questionLines, long timeToRespond, Runnable actionOnExpire) {
        return timedResponse(player, questionLines, timeToRespond, Pattern.compile("(?i).*"), null, actionOnExpire);
    }

    /**
     * Asks a player for a response, which waits for them to respond for a certain amount of time.
     * If the player does not respond in time, the action on expire will be executed.
     * The question lines are sent with prefix, in the given order.
     * After the lines, a line will appear, notifying the player, that they can type 'cancel' to cancel the input.
     *
     * @param player               The player to ask
     * @param questionLines        The lines to show the player
     * @param timeToRespond        The amount of time the player has to respond
     * @param regexPattern         The regex pattern to match the response
     * @param additionalValidation An additional predicate to validate the response
     * @param actionOnExpire       The action to run when the time to respond expires
     * @return The response as a string, in a CompletableFuture
     */
    public CompletableFuture<String> timedResponse(Player player, @Nullable String[] questionLines, long timeToRespond, Pattern regexPattern, @Nullable Predicate<String> additionalValidation, Runnable actionOnExpire) {
        CompletableFuture<String> completableFuture = new CompletableFuture<>();
        //treat missing question lines as none
        questionLines = questionLines == null ? EMPTY_QUESTION_LINES : questionLines;
        //unregister a listener still waiting for this player
        IManagedListener existingListener = listeners.get(player.getUniqueId());
        if (existingListener != null) {
            existingListener.unregister();
        }
        for (String line : questionLines) {
            broadcaster.sendWithPrefix(line, player);
        }
        broadcaster.sendWithPrefix("<" + COLOR_GREY.asHexString() + ">Type cancel to abort.", player);
        //listen for the player's chat messages
        IManagedListener listener = eventListenerManager.listenUntilSuccess(AsyncChatEvent.class, sillyCore.getPlugin(), (l, e) -> {
            // Players are compared by reference, which relies on the event returning the same
            // Player object that was passed in.
            if (e.getPlayer() != player) return false;
            // The chat message is cancelled for this player whether the input is accepted or not,
            // so answers never reach public chat.
            e.setCancelled(true);
            // Trimming happens before every check, so input made only of spaces counts as empty.
            String messageString = PlainTextComponentSerializer.plainText().serialize(e.message()).trim();
            if (isCancel(player, messageString, completableFuture)) return true;
            //check empty
            if (isEmpty(player, messageString)) return false;
            //check regex
            if (isNotMatchingPattern(player, regexPattern, messageString)) return false;
            //check additional validation
            if (validationFails(player, additionalValidation, messageString)) return false;

            //all checks passed, response is valid
            scheduler.runTask(sillyCore.getPlugin(), () -> {
                SoundLibrary.INPUT_ACCEPTED.playSound(player);
                completableFuture.complete(messageString);
            });
            return true;
        });
        listeners.put(player.getUniqueId(), listener);
        // The timeout and the per-second action bar countdown are attached only after the listener
        // is stored in the map.
        listener.orAfter(timeToRespond).thenIfExpired(() -> {
            actionOnExpire.run();
            completableFuture.completeExceptionally(new TimeoutException());
        }).runEverySecond(rem -> player.sendActionBar(StringParser.parse("<" + COLOR_GREEN.asHexString() + ">You have " + rem + " seconds to respond")));
        return completableFuture;
    }

    /**
     * Asks a player for a response, which waits for them to respond.
     * The question lines are sent with prefix, in the given order.
     * After the lines, a line will appear, notifying the player, that they can type 'cancel' to cancel the input.
     *
     * @param player               The player to ask
     * @param questionLines        The lines to show the player
     * @param regexPattern         The regex pattern to match the response
     * @param additionalValidation An additional predicate to validate the response
     * @return The response as a string, in a CompletableFuture
     */
    public CompletableFuture<String> stringResponse(Player player, String[] questionLines, Pattern regexPattern, @Nullable Predicate<String> additionalValidation) {
        //unregister a listener still waiting for this player
        IManagedListener existingListener = listeners.get(player.getUniqueId());
        if (existingListener != null) {
            existingListener.unregister();
        }
        CompletableFuture<String> completableFuture = new CompletableFuture<>();
        //treat missing question lines as none
        questionLines = questionLines == null ? EMPTY_QUESTION_LINES : questionLines;
        for (String line : questionLines) {
            broadcaster.sendWithPrefix(line, player);
        }
        broadcaster.sendWithPrefix("<" + COLOR_GREY.asHexString() + ">Type cancel to abort.", player);
        //listen for the player's chat messages
        IManagedListener listener = eventListenerManager.listenUntilSuccess(AsyncChatEvent.class, sillyCore.getPlugin(), (l, e) -> {
            if (e.getPlayer() != player) return false;
            e.setCancelled(true);
            String messageString = PlainTextComponentSerializer.plainText().serialize(e.message()).trim();
            if (isCancel(player, messageString, completableFuture)) return true;
            //check empty
            if (isEmpty(player, messageString)) return false;
            //check regex
            if (isNotMatchingPattern(player, regexPattern, messageString)) return false;
            //check additional validation
            boolean success = !validationFails(player, additionalValidation, messageString);
            if (success) {
                // Unlike timedResponse, the future completes directly on the async chat thread, so
                // dependent stages run off the main thread.
                completableFuture.complete(messageString);
            }
            return success;
        });
        listeners.put(player.getUniqueId(), listener);
        return completableFuture;
    }

    private static final String[] EMPTY_QUESTION_LINES = new String[]{};

    /**
     * Carries why an input was rejected; callers can read the type from the exceptionally
     * completed future.
     */
    public static class InputException extends Exception {
        private final InputErrorType type;

        public InputException(InputErrorType type) {
            this.type = type;
        }

        public InputErrorType getType() {
            return type;
        }

        public enum InputErrorType {
            EMPTY,
            INVALID,
            CANCELLED,
        }
    }

    /**
     * Matching ignores case, so "CANCEL" also cancels; the true return ends the listener.
     */
    private boolean isCancel(Player player, String messageString, CompletableFuture<String> completableFuture) {
        //check cancel
        if (messageString.equalsIgnoreCase("cancel")) {
            broadcaster.sendWithPrefix("<" + COLOR_GREY.asHexString() + ">Input aborted!", player);
            completableFuture.completeExceptionally(new InputException(InputException.InputErrorType.CANCELLED));
            SoundLibrary.ABORTED_OR_DENIED.playSound(player);
            return true;
        }
        return false;
    }

    private boolean isEmpty(Player player, String messageString) {
        if (messageString.isEmpty()) {
            broadcaster.sendWithPrefix("<" + COLOR_GREY.asHexString() + ">Input must not be empty!", player);
            SoundLibrary.NO.playSound(player);
            return true;
        }
        return false;
    }

    private boolean isNotMatchingPattern(Player player, Pattern regexPattern, String messageString) {
        if (!regexPattern.matcher(messageString).matches()) {
            broadcaster.sendWithPrefix("<" + COLOR_RED.asHexString() + ">Input is not valid!", player);
            SoundLibrary.NO.playSound(player);
            return true;
        }
        return false;
    }

    private boolean validationFails(Player player, @Nullable Predicate<String> additionalValidation, String messageString) {
        // A null predicate means no extra validation, so input passes this check.
        if (additionalValidation == null) return false;
        if (!additionalValidation.test(messageString)) {
            broadcaster.sendWithPrefix("<" + COLOR_RED.asHexString() + ">Input is not valid!", player);
            return true;
        }
        return false;
    }

    /**
     * Keeps the player for expire actions that need it when they run.
     */
    private static abstract class PlayerRunnable implements Runnable {
        private final Player player;

        private PlayerRunnable(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
