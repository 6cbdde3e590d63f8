/*
 * Asks one player a single chat question and turns the reply into a CompletableFuture. The
 * with-methods fill instance lists of question lines, required patterns, predicates and callbacks;
 * ask then shows the lines, starts a one-second countdown task and registers a chat listener with
 * a time limit. A reply is checked for the cancel word, then against every pattern, then every
 * predicate, and only a reply passing all of them stops the countdown and completes the future.
 * Completion and callbacks go through the Bukkit scheduler, so they run on the main server thread
 * instead of the asynchronous chat thread. withPlayer has to come before ask, since sending,
 * filtering and the countdown all use the stored player.
 */
package de.galnono.handlers;

import static de.galnono.api.constants.ColorPalette.COLOR_GREY;
import static de.galnono.api.constants.ColorPalette.COLOR_RED;
import static de.galnono.api.constants.ColorPalette.COLOR_YELLOW;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.events.handling.TimedListenerFuture;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.parser.StringParser;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.util.ChatUtils;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Not a singleton: the fields hold one question's state, and the running countdown task changes
 * timeToRespond.
 */
public class PlayerChatResponseBuilder implements IPlayerChatResponseBuilder {
    @Inject
    IEventListenerManager eventListenerManager;
    @Inject
    BukkitScheduler scheduler;
    @Inject
    ISillyCore sillyCore;
    @Inject
    Broadcaster broadcaster;

    private Player player;
    /**
     * In seconds. The countdown task decrements this field on every run, so it is both the
     * configured limit and the remaining time shown to the player.
     */
    private int timeToRespond = 30;
    private final List<Component> questionLines = new ArrayList<>();
    /**
     * Seeded with a catch-all pattern so the map is never empty; patterns added later must all
     * match too. Pattern has no value equality, so two compiled patterns with the same text become
     * separate entries.
     */
    private final Map<Pattern, String> regexes = new HashMap<>(Map.of(Pattern.compile("(?i).*"), "Any input"));
    /**
     * Seeded with an always-true predicate; a reply is rejected as soon as any predicate in the
     * list returns false.
     */
    private final List<Predicate<String>> stringValidation = new ArrayList<>(List.of(s -> true));
    private final List<Runnable> actionsOnExpire = new ArrayList<>();
    private final List<Runnable> actionsOnCancel = new ArrayList<>();
    /**
     * The default per-second action shows the remaining seconds in the action bar; it reads player
     * when it runs, not when the list is built.
     */
    private final List<TimedListenerFuture.SecondRunnable> actionsEverySecond = new ArrayList<>(List.of(rem -> player.sendActionBar(Component.text("You have " + rem + " seconds to respond").color(ColorPalette.COLOR_GREEN))));
    /**
     * Set by startTimerTask; the accept, cancel and expire paths each cancel it.
     */
    private BukkitTask task;

    @Inject
    private PlayerChatResponseBuilder() {
    }

    @Override
    public IPlayerChatResponseBuilder withPlayer(@NotNull Player player) {
        this.player = player;
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withPattern(@NotNull Pattern regex, String humanReadable) {
        // Passing the same Pattern instance again replaces its description.
        this.regexes.put(regex, humanReadable);
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withPredicate(@NotNull Predicate<String> stringValidation) {
        this.stringValidation.add(stringValidation);
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withTimeToRespond(int timeToRespond) {
        // Also the starting value of the countdown, see startTimerTask.
        this.timeToRespond = timeToRespond;
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withActionOnExpire(@NotNull Runnable actionOnExpire) {
        this.actionsOnExpire.add(actionOnExpire);
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withActionEverySecond(@NotNull TimedListenerFuture.SecondRunnable actionEverySecond) {
        this.actionsEverySecond.add(actionEverySecond);
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withQuestionLine(@NotNull Component questionLine) {
        this.questionLines.add(questionLine);
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withQuestionLine(@NotNull String questionLine) {
        this.questionLines.add(StringParser.parse(questionLine));
        return this;
    }

    @Override
    public CompletableFuture<String> ask() {
        // Chat is cleared only when there are question lines, so an ask without lines keeps the
        // chat history and just adds the cancel hint.
        if (!questionLines.isEmpty()) {
            ChatUtils.clearChatForPlayer(player);
            questionLines.forEach(line -> broadcaster.sendWithPrefix(line, player));
        }
        broadcaster.sendWithPrefix("<" + COLOR_GREY.asHexString() + ">Type cancel to abort.", player);
        CompletableFuture<String> future = new CompletableFuture<>();
        startTimerTask();
        // The handler returns false to keep waiting (another player's message or a rejected reply)
        // and true once the reply was cancelled or accepted.
        eventListenerManager.listenUntilSuccess(AsyncChatEvent.class, sillyCore.getPlugin(), (l, e) -> {
            if (!e.getPlayer().equals(player)) {
                return false;
            }
            // Done before any check, so rejected replies and the cancel word stay out of public
            // chat as well.
            e.setCancelled(true);
            // Not trimmed: "cancel " with a trailing space is not treated as a cancel and goes on
            // to the pattern checks.
            String text = PlainTextComponentSerializer.plainText().serialize(e.message());
            if (checkCancel(text)) {
                // The chat event fires off the main thread; scheduling moves the cancellation, and
                // any stages depending on the future, onto it. cancel(false) completes the future
                // with a CancellationException.
                scheduler.runTask(sillyCore.getPlugin(), () -> future.cancel(false));
                return true;
            }
            // Patterns are checked before predicates; each failing check has already told the
            // player why, and returning false lets them try again.
            if (checkPatternsFails(text)) return false;
            if (checkPredicateFails(text)) return false;
            // The countdown stops and the action bar is cleared before completion, so no further
            // seconds are shown after an accepted reply.
            task.cancel();
            player.sendActionBar(Component.empty());
            scheduler.runTask(sillyCore.getPlugin(), () -> future.complete(text));
            return true;
        }).orAfter(timeToRespond).thenIfExpired(() -> {
            // Expire handling is scheduled on the main thread, while the exceptional completion
            // below happens right away on the current thread.
            scheduler.runTask(sillyCore.getPlugin(), this::tasksOnExpire);
            // A cancel completes the future as well, so it may already be done here when the time
            // runs out after a cancel.
            if (!future.isDone()) {
                future.completeExceptionally(new RuntimeException("Player did not respond in time"));
            }
        });
        return future;
    }

    private boolean checkCancel(String text) {
        // Whole-message, case-insensitive match; the countdown stops and the action bar clears
        // before any cancel callbacks run.
        if (text.equalsIgnoreCase("cancel")) {
            task.cancel();
            player.sendActionBar(Component.empty());
            broadcaster.sendWithoutPrefix(Component.text("You have cancelled the input.").color(COLOR_RED), player);
            // No task is scheduled when there are no cancel callbacks.
            if (actionsOnCancel.isEmpty()) return true;
            scheduler.runTask(sillyCore.getPlugin(), () -> actionsOnCancel.forEach(Runnable::run));
            return true;
        }
        return false;
    }

    private void tasksOnExpire() {
        task.cancel();
        // Registered expire actions replace the default timeout message; with at least one action,
        // neither that message nor the action bar clearing happens here.
        if (actionsOnExpire.isEmpty()) {
            player.sendActionBar(Component.empty());
            broadcaster.sendWithPrefix(Component.text("You did not respond in time!").color(COLOR_RED), player);
            return;
        }
        actionsOnExpire.forEach(Runnable::run);
    }

    private void startTimerTask() {
        // Delay 0 and period 20 ticks give one run per second at the normal tick rate. Each run
        // passes the current value and then decrements it, so starting at 30 the actions see 30,
        // 29, 28 and so on.
        task = scheduler.runTaskTimer(sillyCore.getPlugin(), () -> {
            actionsEverySecond.forEach(action -> action.run(timeToRespond));
            timeToRespond--;
        }, 0, 20);
    }

    private boolean checkPatternsFails(String text) {
        for (Map.Entry<Pattern, String> entry : regexes.entrySet()) {
            Pattern pattern = entry.getKey();
            String humanReadable = entry.getValue();
            // matches requires the whole text to fit; the first failing pattern is reported, with
            // a hover showing its regex and description, and HashMap order decides which one that
            // is.
            if (!pattern.matcher(text).matches()) {
                broadcaster.sendWithPrefix(
                        ComponentUtils.withHoverInfo(
                                Component.text("Your input does not match the required format!").color(COLOR_RED),
                                Component.text("Required format: ").color(COLOR_GREY).append(Component.text(pattern.pattern()).color(COLOR_YELLOW))
                                        .appendNewline().append(Component.text("Human readable: ").color(COLOR_GREY).append(Component.text(humanReadable).color(COLOR_YELLOW)))
                        ),
                        player
                );
                return true;
            }
        }
        return false;
    }

    public boolean checkPredicateFails(String text) {
        // One generic message whichever predicate failed; the seeded always-true predicate never
        // causes a rejection.
        if (stringValidation.stream().anyMatch(predicate -> !predicate.test(text))) {
            broadcaster.sendWithPrefix(Component.text("Your input is not valid!").color(COLOR_RED), player);
            return true;
        }
        return false;
    }

    @Override
    public IPlayerChatResponseBuilder withOnCancel(@NotNull Runnable actionOnCancel) {
        actionsOnCancel.add(actionOnCancel);
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withReturnOnCancel(IInventory inventory) {
        // Added as a cancel callback, so the inventory reopens on the main thread after the cancel
        // message.
        actionsOnCancel.add(() -> inventory.showPlayer(player));
        return this;
    }

    @Override
    public IPlayerChatResponseBuilder withReturnOnTimeout(IInventory inventory) {
        // Added as an expire action, which also suppresses the default timeout message in
        // tasksOnExpire.
        actionsOnExpire.add(() -> inventory.showPlayer(player));
        return this;
    }
}
