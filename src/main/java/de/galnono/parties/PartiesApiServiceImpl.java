/*
 * Connects the Parties plugin's API to the game's participant model: party lookups go through
 * Parties.getApi(), and the player UUIDs it returns are resolved to IParticipant objects through
 * the injected participant manager. isPartiesEnabled performs the availability checks. The lookup
 * methods call Parties.getApi() without repeating those checks, so they depend on the plugin and
 * its API classes being present.
 */
package de.galnono.parties;

import com.alessiodp.parties.api.Parties;
import com.alessiodp.parties.api.interfaces.PartiesAPI;
import com.alessiodp.parties.api.interfaces.Party;
import com.alessiodp.parties.api.interfaces.PartyPlayer;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;

@Singleton
public class PartiesApiServiceImpl implements PartiesApiService {

  private final IParticipantManager participantManager;
  private final Logger logger;

  @Inject
  public PartiesApiServiceImpl(Logger logger, IParticipantManager participantManager) {
    this.participantManager = participantManager;
    this.logger = logger;
  }

  @Override
  public boolean isPartiesEnabled() {
    // The plugin is looked up by the name "Parties". A missing or disabled plugin ends the check
    // before any Parties API class is touched.
    Plugin plugin = Bukkit.getPluginManager().getPlugin("Parties");
    if (plugin == null || !plugin.isEnabled()) {
      logger.info("Parties-Plugin not found or not enabled. Falling back to default implementation.");
      return false;
    }

    try {
      PartiesAPI api = Parties.getApi();
      if (api == null) {
        logger.warn("Parties-API could not be retrieved. Falling back to default implementation.");
        return false;
      }
    } catch (NoClassDefFoundError e) {
      return false;
    }

    logger.info("Successful connection to Parties-API. Using Parties integration.");
    return true;
  }

  @Override
  public @NonNull Optional<UUID> getPartyForPlayer(@NotNull IParticipant participant) {
    Party party = Parties.getApi().getPartyOfPlayer(participant.getUuid());
    // A player outside any party gives a null Party, which becomes an empty Optional.
    return Optional.ofNullable(party).map(Party::getId);
  }

  @Override
  @NotNull
  public Set<IParticipant> getPartyParticipants(UUID partyId) {
    Party party = Parties.getApi().getParty(partyId);
    if (party == null) {
      logger.warn("Requested party with ID {} does not exist. Returning empty player set.", partyId);
      return Set.of();
    }

    // Online members are resolved by UUID. Members for whom the participant manager returns null
    // are dropped by the filter, so the set can be smaller than the party's online member count.
    return party.getOnlineMembers().stream()
        .map(PartyPlayer::getPlayerUUID)
        .map(participantManager::getParticipant)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
  }

  @Override
  public @NonNull Optional<IParticipant> getPartyLeader(@NotNull UUID partyId) {
    Party party = Parties.getApi().getParty(partyId);
    if (party == null) {
      logger.warn("Requested party with ID {} does not exist. Returning null.", partyId);
      return Optional.empty();
    }
    // Empty both when the party is unknown and when the leader's UUID has no participant.
    return Optional.ofNullable(participantManager.getParticipant(party.getLeader()));
  }
}
