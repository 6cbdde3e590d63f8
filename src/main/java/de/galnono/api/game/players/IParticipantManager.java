package de.galnono.api.game.players;

import de.galnono.api.IResettable;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the participants of a game. The disqualified participants form part of all participants,
 * alongside those still remaining.
 */
public interface IParticipantManager extends IResettable {

    /**
     * Adds a new Participant to the game
     */
    void addParticipant(IParticipant participant);

    /**
     * Removes a Participant from the game
     */
    void removeParticipant(@Nullable UUID uuid);

    /**
     * Returns a list of all participants
     *
     * @return list of all participants
     */
    @NotNull List<IParticipant> getAllParticipants();

    /**
     * Returns a list of all remaining participants
     *
     * @return list of all remaining participants
     */
    @NotNull List<IParticipant> getRemainingParticipants();

    /**
     * Returns a list of all disqualified participants
     *
     * @return list of all disqualified participants
     */
    @NotNull List<IParticipant> getDisqualifiedParticipants();

    /**
     * Returns a participant by its uuid
     *
     * @param uuid uuid of the participant
     * @return requested participant, null if not found
     */
    @Nullable IParticipant getParticipant(@Nullable UUID uuid);

    /**
     * Disqualifies the given participant by the given disqualifier
     *
     * @param participant    participant to disqualify
     * @param disqualifiedBy disqualifier
     */
    void disqualifyParticipant(@NotNull IParticipant participant, @Nullable IParticipant disqualifiedBy);

    /**
     * Returns the participant rank
     *
     * @param participant participant
     * @return rank of the participant
     */
    int getParticipantRank(@NotNull IParticipant participant);

    /**
     * Checks if the given uuid is a participant
     *
     * @param uuid uuid to check
     * @return true if the uuid is a participant
     */
    boolean isParticipant(@NotNull UUID uuid);

    /**
     * Returns a list of all participant ranks (used for the ranking list)
     *
     * @return a list of all participant ranks
     */
    List<IParticipant> getParticipantRanks();
}
