package de.galnono.api.game.players;

import de.galnono.api.IResettable;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks every participator, both remaining and disqualified; reset clears it.
 */
public interface IParticipatorManager extends IResettable {

    void addParticipator(IParticipator player);

    /**
     * A null or unknown UUID is accepted.
     */
    void removeParticipator(@Nullable UUID uuid);

    /**
     * Returns all the participators in the game
     *
     * @return a list of all the participators
     */
    @NotNull List<IParticipator> getAllParticipators();

    /**
     * Participators not disqualified.
     */
    @NotNull List<IParticipator> getRemainingParticipators();

    @NotNull List<IParticipator> getDisqualifiedParticipators();

    /**
     * Returns the participator with the given UUID.
     * If no participator with the given UUID exists, null is returned.
     *
     * @param uuid the UUID of the participator
     * @return the participator with the given UUID
     */
    @Nullable
    IParticipator getParticipator(@Nullable UUID uuid);

    /**
     * Records that player was disqualified, with disqualifier null when nobody caused it.
     */
    void participatorDisqualified(@NotNull IParticipator player, @Nullable IParticipator disqualifier);

    /**
     * Checks if the participator with the given UUID is a participator in the game.
     * No distinction between disqualified or remaining participators is made.
     *
     * @param id the UUID of the participator
     * @return true if the participator is a participator in the game, false otherwise
     */
    boolean isParticipator(@NotNull UUID id);
}
