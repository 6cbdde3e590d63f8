/*
 * Tracks one player through a game by the UUID and name taken from the Player at construction,
 * which is done by Guice assisted injection. The live Player is looked up on each request rather
 * than stored. The class also holds disqualification state, the participant who caused the
 * disqualification, the participants it disqualified and its team. Equality and hashing use only
 * the UUID.
 */
package de.galnono.game.player;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Participant implements IParticipant {

  private final PlayerRetriever playerRetriever;
  private final UUID uuid;
  /**
   * Captured once, so later name changes of the player are not reflected here.
   */
  private final String name;
  private boolean isDisqualified = false;
  private @Nullable IGameTeam team = null;
  private @Nullable
  IParticipant killer;
  private final List<IParticipant> victims = new ArrayList<>();

  @Inject
  public Participant(@Assisted @NotNull Player player, PlayerRetriever playerRetriever) {
    this.playerRetriever = playerRetriever;
    this.uuid = player.getUniqueId();
    this.name = player.getName();
  }

  @Override
  public @NotNull UUID getUuid() {
    return uuid;
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  @Override
  public @Nullable Player getPlayer() {
    // Looked up on every call, so no Player reference is held; the result is whatever the
    // retriever returns for this UUID, which can be null.
    return playerRetriever.retrievePlayerByUuid(uuid);
  }

  @Override
  public void disqualifiedBy(@Nullable IParticipant disqualifier) {
    // The disqualifier is null when no other participant caused the disqualification; a second
    // call overwrites the earlier one.
    this.killer = disqualifier;
    this.isDisqualified = true;
  }

  @Override
  public void disqualifiedOtherParticipant(@NotNull IParticipant victim) {
    // No duplicate check is made: the same victim added twice is counted twice, which the ranking
    // uses when it orders participants by victim count.
    this.victims.add(victim);
  }

  @Override
  public @Nullable IParticipant getDisqualifier() {
    return killer;
  }

  @Override
  public @NotNull List<IParticipant> getVictims() {
    return Collections.unmodifiableList(victims);
  }

  @Override
  public void reQualify() {
    // The victims list is kept, so kills made before requalifying still count toward ranking.
    this.isDisqualified = false;
    this.killer = null;
  }

  @Override
  public @Nullable IGameTeam getTeam() {
    return team;
  }

  @Override
  public void setTeam(IGameTeam team) {
    this.team = team;
  }

  @Override
  public boolean isDisqualified() {
    return this.isDisqualified;
  }

  /**
   * Equality is by UUID only; hashCode is derived from the UUID to match.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof Participant that)) return false;
    return uuid.equals(that.uuid);
  }

  @Override
  public int hashCode() {
    return uuid.hashCode();
  }
}
