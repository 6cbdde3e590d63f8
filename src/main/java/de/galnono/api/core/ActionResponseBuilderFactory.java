package de.galnono.api.core;

/**
 * Factory interface for creating response builders.
 * This interface allows for creating response builders for chat and items.
 */
public interface ActionResponseBuilderFactory {
    /**
     * Creates a chat response builder to manage user input via chat messages.
     *
     * @return An {@link IPlayerChatResponseBuilder} instance.
     */
    IPlayerChatResponseBuilder createChatResponseBuilder();

    /**
     * Creates an item response builder to manage user input via items.
     *
     * @return An {@link IPlayerItemResponseBuilder} instance.
     */
    IPlayerItemResponseBuilder createItemResponseBuilder();
}
