// Stand-in for the Parties API, which no registry here serves: only the members the plug-in calls.
package com.alessiodp.parties.api.interfaces;

import java.util.UUID;

/**
 * Looks up parties by id and by member.
 */
public interface PartiesAPI {
    Party getParty(UUID id);

    Party getPartyOfPlayer(UUID player);
}
