package de.galnono.api.core;

import de.galnono.api.events.handling.TimedListenerFuture;
import de.galnono.api.inventory.IInventory;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Builder interface for creating and configuring responses to player chat messages.
 * This interface allows for the configuration of a player to receive responses
 * from chat messages, including conditions for matching and actions to perform.
 */
public interface IPlayerChatResponseBuilder {

    /**
     * Specifies the player who should receive the response.
     *
     * @param player The player to configure for response (must not be null).
     * @return The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */

    IPlayerChatResponseBuilder withPlayer(@NotNull Player player);

    /**
     * Sets a regex pattern to match the player's chat response.
     *
     * @param pattern The regex pattern to match against the player's chat response (must not be null).
     * @param name    The name of the pattern for reference.
     * @return        The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withPattern(@NotNull Pattern pattern, String name);

    /**
     * Specifies a predicate to validate the entire player response.
     *
     * @param predicate A predicate to test the player's response (must not be null).
     * @return          The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withPredicate(@NotNull Predicate<String> predicate);

    /**
     * Sets the time the player has to respond.
     *
     * @param seconds The time in seconds for the player to respond.
     * @return        The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withTimeToRespond(int seconds);

    /**
     * Specifies an action to execute if the player fails to respond within the allotted time.
     *
     * @param action A {@code Runnable} representing the action to perform on expiration (must not be null).
     * @return       The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withActionOnExpire(@NotNull Runnable action);

    /**
     * Specifies an action to execute every second while waiting for the player's response.
     *
     * @param action A {@code SecondRunnable} representing the action to perform every second (must not be null).
     * @return       The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withActionEverySecond(@NotNull TimedListenerFuture.SecondRunnable action);

    /**
     * Sets the first line of the question message as a component to be sent to the player in chat.
     *
     * @param line A {@link Component} representing the question line (must not be null).
     * @return The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withQuestionLine(@NotNull Component line);

    /**
     * Sets the first line of the question message as a string to be sent to the player in chat.
     *
     * @param line A {@link String} representing the question line (must not be null).
     * @return The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withQuestionLine(@NotNull String line);

    /**
     * Specifies an action to execute if the player cancels the response.
     *
     * @param action A {@code Runnable} representing the action to perform on cancellation (must not be null).
     * @return       The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withOnCancel(@NotNull Runnable action);

    /**
     * Opens an inventory if the player cancels the response.
     *
     * @param inventory The inventory to open on cancellation.
     * @return          The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withReturnOnCancel(IInventory inventory);

    /**
     * Opens an inventory if the player fails to respond within the allotted time.
     *
     * @param inventory The inventory to open on timeout.
     * @return          The current {@code IPlayerChatResponseBuilder} instance for method chaining.
     */
    IPlayerChatResponseBuilder withReturnOnTimeout(IInventory inventory);

    /**
     * Initiates the question process and asynchronously waits for the player's response.
     *
     * @return A {@code CompletableFuture<String>} containing the player's response.
     */
    CompletableFuture<String> ask();
}
