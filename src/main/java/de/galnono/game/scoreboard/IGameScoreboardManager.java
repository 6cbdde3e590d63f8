/*
 * Controls per-player game scoreboards: showing, hiding, refreshing phase settings and starting
 * the periodic redraw.
 */
package de.galnono.game.scoreboard;

import java.util.UUID;

public interface IGameScoreboardManager {

    void showScoreboardToPlayer(UUID playerId);

    void hideScoreboardForPlayer(UUID playerId);

    void updateScoreboardSettings();

    void startScoreboardUpdateTask();
}
