/*
 * Prepares a game asynchronously, reports success as a Boolean, and cleans up afterwards.
 */
package de.galnono.guice.interfaces;

import java.util.concurrent.CompletableFuture;

public interface IGamePreparer {

    CompletableFuture<Boolean> prepareGame();

    void cleanupAfterGame();
}
