// Stand-in for the Parties API, which no registry here serves: only the members the plug-in calls.
package com.alessiodp.parties.api.interfaces;

import java.util.Set;
import java.util.UUID;

/**
 * A party with its leader and members.
 */
public interface Party {
    UUID getId();

    UUID getLeader();

    Set<PartyPlayer> getOnlineMembers();
}
