/*
 * Keeps team-to-party links in memory in one HashMap keyed by party UUID. Each party holds at most
 * one team, and lookups and removals by team scan every entry.
 */
package de.galnono.game.player.team.stores.parties;

import com.google.inject.Singleton;

import de.galnono.api.game.players.team.IGameTeam;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PartiesTeamMapStoreImpl implements PartiesTeamMapStore {

    private final Map<UUID, IGameTeam> partyToTeamMap = new HashMap<>();

    @Override
    public Optional<UUID> findPartyIdForTeam(@NotNull IGameTeam team) {
        // A team can sit under several parties; the match found first in HashMap iteration order
        // is returned, and that order is not insertion order.
        return partyToTeamMap.entrySet().stream()
                .filter(e -> e.getValue().equals(team))
                .map(Map.Entry::getKey)
                .findFirst();
    }

    @Override
    public void assignTeamToParty(@NotNull IGameTeam gameTeam, @NotNull UUID partyId) {
        // Assigning to a party that already has a team replaces that team.
        partyToTeamMap.put(partyId, gameTeam);
    }

    @Override
    public void unassignTeamToParty(@NotNull IGameTeam team) {
        // Drops every entry pointing at the team, not just one.
        partyToTeamMap.entrySet().removeIf(e -> e.getValue().equals(team));
    }
}
