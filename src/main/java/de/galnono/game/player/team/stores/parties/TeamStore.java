/*
 * Holds the game's teams and answers questions about how full they are, measured by each team's
 * size against a player cap. It also takes part in reload and reset cycles through the interfaces
 * it extends.
 */
package de.galnono.game.player.team.stores.parties;

import de.galnono.api.IReloadable;
import de.galnono.api.IResettable;
import de.galnono.api.game.players.team.IGameTeam;

import java.util.List;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public interface TeamStore extends IReloadable, IResettable {

    @NotNull List<IGameTeam> getTeams();

    @NotNull List<IGameTeam> getFullTeams();

    @NotNull List<IGameTeam> getAvailableTeams();

    @Nullable IGameTeam smallestAvailableTeam(int maxSize);

    boolean isEmpty();

    void removeTeam(@NotNull IGameTeam team);

    void addTeam(@NotNull IGameTeam team);

    int getTeamCount();
}
