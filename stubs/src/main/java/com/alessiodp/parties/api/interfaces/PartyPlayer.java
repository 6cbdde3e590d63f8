// Stand-in for the Parties API, which no registry here serves: only the members the plug-in calls.
package com.alessiodp.parties.api.interfaces;

import java.util.UUID;

/**
 * A member of a party.
 */
public interface PartyPlayer {
    UUID getPlayerUUID();
}
