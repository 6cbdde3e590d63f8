/*
 * Contract for linking a game team to a party UUID: find a team's party, link a team to a party,
 * and remove a team's links.
 */
package de.galnono.game.player.team.stores.parties;

import de.galnono.api.game.players.team.IGameTeam;

import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface PartiesTeamMapStore {

    Optional<UUID> findPartyIdForTeam(@NotNull IGameTeam team);

    void assignTeamToParty(@NotNull IGameTeam team, @NotNull UUID partyId);

    void unassignTeamToParty(@NotNull IGameTeam team);
}
