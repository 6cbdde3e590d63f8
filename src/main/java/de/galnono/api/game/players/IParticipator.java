package de.galnono.api.game.players;

import de.galnono.api.game.players.team.IGameTeam;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A player taking part in the game, identified by UUID; the Bukkit player may be null, e.g. when
 * offline.
 */
public interface IParticipator {
    @NotNull
    UUID getUuid();

    @NotNull
    String getName();

    @Nullable
    Player getPlayer();


    /**
     * Is called when the participator is disqualified.
     *
     * @param disqualifier the participator that disqualified the player or null if there is no disqualifier
     */
    void disqualifiedBy(@Nullable IParticipator disqualifier);

    /**
     * Is called when the participator disqualifies another participator.
     *
     * @param victim the participator that was disqualified
     */
    void disqualifiedOtherParticipator(@NotNull IParticipator victim);

    /**
     * Returns the participator that disqualified this participator or null if there is no disqualifier
     *
     * @return the disqualifier
     */
    @Nullable IParticipator getDisqualifier();

    /**
     * Participators this one has disqualified.
     */
    @NotNull List<IParticipator> getVictims();

    /**
     * Reverses a disqualification.
     */
    void reQualify();

    int getRank();

    void setRank(int rank);

    /**
     * May be null when no team is assigned.
     */
    IGameTeam getTeam();

    void setTeam(IGameTeam team);

    boolean isDisqualified();
}
