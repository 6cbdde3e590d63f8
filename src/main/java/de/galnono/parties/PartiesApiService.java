package de.galnono.parties;

import de.galnono.api.game.players.IParticipant;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Service for interacting with the Parties API.
 * This service provides methods to retrieve party information including participants, leaders, and parties for players.
 */
public interface PartiesApiService {

    /**
     * Retrieves all participants who are online members of the specified party.
     * Returns an empty set if the party does not exist or has no online members.
     *
     * @param partyId the UUID of the party
     * @return set of online participants that are part of the specified party
     */
    @NotNull
    Set<IParticipant> getPartyParticipants(UUID partyId);

    /**
     * Retrieves the party UUID for the specified player.
     *
     * @param participant the participant for whom to get the party
     * @return an Optional containing the party UUID if the player is in a party, empty otherwise
     */
    @NotNull Optional<UUID> getPartyForPlayer(@NotNull IParticipant participant);

    /**
     * Retrieves the leader of the specified party.
     *
     * @param partyId the UUID of the party
     * @return an Optional containing the party leader as an IParticipant if the party exists, empty otherwise
     */
    @NotNull Optional<IParticipant> getPartyLeader(@NotNull UUID partyId);

    /**
     * Checks if the Parties plugin is enabled and available for use.
     *
     * @return true if the Parties plugin is enabled and API is accessible, false otherwise
     */
    boolean isPartiesEnabled();
}
