/*
 * Declares a chainable builder for asking a player to answer with an item. Each with-method
 * returns the builder, and requestUserInput finishes the chain with a future of ItemStackBuilder.
 */
package de.galnono.api.core;

import de.galnono.api.inventory.IInventory;
import de.galnono.api.util.ItemStackBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface IPlayerItemResponseBuilder {

    IPlayerItemResponseBuilder withPlayer(Player player);

    IPlayerItemResponseBuilder withHotbarSlots(List<ItemStack> hotbarConfig);

    IPlayerItemResponseBuilder withTimeToRespond(int time);

    IPlayerItemResponseBuilder withActionOnExpire(Runnable action);

    /**
     * The predicate tests the same ItemStackBuilder type that the future from requestUserInput
     * completes with.
     */
    IPlayerItemResponseBuilder withPredicate(Predicate<ItemStackBuilder> predicate);

    IPlayerItemResponseBuilder withCancelAction(Runnable action);

    IPlayerItemResponseBuilder withReturnToInventory(IInventory previousInventory);

    IPlayerItemResponseBuilder withQuestionLine(String line);

    IPlayerItemResponseBuilder withQuestionLine(Component line);

    CompletableFuture<ItemStackBuilder> requestUserInput();
}
