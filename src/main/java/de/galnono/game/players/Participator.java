/*
 * Holds one player's standing in a game. It keeps the UUID and name read once from the Bukkit
 * player, a disqualified flag with the participator who caused it, a list of victims, a rank and a
 * team. The live Player is looked up by UUID on each request rather than stored. Equality and
 * hashing rest on the UUID alone, so list and set lookups match by player identity.
 */
package de.galnono.game.players;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Participator implements IParticipator {
    private final PlayerRetriever playerRetriever;
    private final UUID uuid;
    private final String name;
    private boolean isDisqualified = false;
    /**
     * -1 means no rank has been assigned; reQualify sets it back to this value.
     */
    private int rank = -1;
    private IGameTeam team = null;
    private IParticipator killer;
    private final List<IParticipator> victims = new ArrayList<>();

    @Inject
    public Participator(@Assisted Player player, PlayerRetriever playerRetriever) {
        this.playerRetriever = playerRetriever;
        this.uuid = player.getUniqueId();
        this.name = player.getName();
    }

    @Override
    @NotNull
    public UUID getUuid() {
        return uuid;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @Nullable
    public Player getPlayer() {
        // Annotated nullable; ParticipatorManager.addParticipator treats a null result as the
        // player being unavailable and refuses the join.
        return playerRetriever.retrievePlayerByUuid(uuid);
    }

    @Override
    public void disqualifiedBy(@Nullable IParticipator disqualifier) {
        // A null disqualifier still marks the participator disqualified; it only means no killer
        // is recorded.
        this.killer = disqualifier;
        this.isDisqualified = true;
    }

    @Override
    public void disqualifiedOtherParticipator(@NotNull IParticipator victim) {
        this.victims.add(victim);
    }

    @Override
    @Nullable
    public IParticipator getDisqualifier() {
        return killer;
    }

    @Override
    @NotNull
    public List<IParticipator> getVictims() {
        // Callers get a read-only view, which still reflects victims added after it was returned.
        return Collections.unmodifiableList(victims);
    }

    @Override
    public void reQualify() {
        // Clears the flag and the rank but keeps the recorded disqualifier and victims.
        this.isDisqualified = false;
        this.rank = -1;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    @Nullable
    public IGameTeam getTeam() {
        return this.team;
    }

    @Override
    public void setTeam(IGameTeam team) {
        this.team = team;
    }

    @Override
    public boolean isDisqualified() {
        return isDisqualified;
    }

    /**
     * hashCode is derived from the UUID as well, so hash-based collections treat two equal
     * participators as the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Participator that) {
            return this.uuid.equals(that.uuid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
