package de.galnono.game.player.team;

import de.galnono.api.IReloadable;

/**
 * Provides a pool of available team names that can be assigned to newly
 * created teams.
 */
public interface TeamNameService extends IReloadable {

    /**
     * Returns an available team name.
     */
    String takeName();

    /**
     * Returns a team name back to the pool so that it can be reused later.
     */
    void offerName(String name);

}
