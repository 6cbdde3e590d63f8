package de.galnono.api.game.players;

import de.galnono.api.game.players.team.IGameTeam;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A player taking part in a game. getPlayer may return null while the participant has no Player
 * object.
 */
public interface IParticipant {

    /**
     * Returns the Unique Identifier of the player.
     *
     * @return Unique Identifier
     */
    @NotNull UUID getUuid();

    /**
     * Returns the name of the player
     *
     * @return Name
     */
    @NotNull String getName();

    /**
     * Returns the player of the participant
     *
     * @return Player
     */
    @Nullable Player getPlayer();

    /**
     * Disqualifies the participant by another participant
     *
     * @param disqualifiedBy The participant that disqualified the participant
     */
    void disqualifiedBy(@Nullable IParticipant disqualifiedBy);

    /**
     * This records that this participant disqualified the given one, which then shows up in
     * getVictims.
     */
    void disqualifiedOtherParticipant(@NotNull IParticipant disqualified);

    /**
     * Returns the participant that disqualified the participant
     *
     * @return Disqualifying participant
     */
    @Nullable IParticipant getDisqualifier();

    /**
     * Returns a list of all participants that this participant disqualified
     *
     * @return List of participants that this participant disqualified
     */
    @NotNull List<IParticipant> getVictims();

    /**
     * Requalifies the participant.
     * This means: the participant is no longer disqualified.
     */
    void reQualify();

    /**
     * Returns the team of the participant
     *
     * @return Team
     */
    IGameTeam getTeam();

    /**
     * Sets the team of the participant
     *
     * @param team Team
     */
    void setTeam(IGameTeam team);

    /**
     * Checks if the participant is disqualified
     *
     * @return true if the participant is disqualified
     */
    boolean isDisqualified();
}
