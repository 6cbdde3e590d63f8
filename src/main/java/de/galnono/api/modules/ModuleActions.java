package de.galnono.api.modules;

import de.galnono.api.IReloadable;
import de.galnono.api.IResettable;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.game.players.IParticipantManager;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Interface describing actions that can be performed on a module.
 * Implementations of this interface should provide methods for
 * preparing the plugin for game start, reloading and resetting.
 */
public interface ModuleActions extends IReloadable, IResettable {

    /**
     * Prepares the plugin for game start.
     * This method is called before the game starts and should prepare the plugin for game start.
     *
     * @param participantManager the participant manager
     *
     * @return a CompletableFuture that completes exceptionally if the plugin could not be prepared for game start
     * @see IParticipantManager
     */
    @NotNull
    CompletableFuture<Void> preparePluginForGameStart(IParticipantManager participantManager);

    /**
     * Gets an array of incomplete settings.
     *
     * @return An array of {@link ThirdPartyGameSettingException}s
     */
    @NotNull
    ThirdPartyGameSettingException[] getIncompleteSettings();
}
