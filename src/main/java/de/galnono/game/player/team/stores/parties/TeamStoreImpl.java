/*
 * Keeps teams in one list in insertion order and answers each query with a fresh stream over it.
 * Full and available teams are judged against the maxPlayers value read from the configuration
 * provider on every call, so a changed configuration takes effect without rebuilding the store.
 * Reload and reset both empty the list.
 */
package de.galnono.game.player.team.stores.parties;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.config.TeamConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

@Singleton
public class TeamStoreImpl implements TeamStore {

    protected final List<IGameTeam> teams = new ArrayList<>();
    private final Provider<TeamConfiguration> teamConfigurationProvider;

    @Inject
    public TeamStoreImpl(Provider<TeamConfiguration> teamConfigurationProvider) {
        this.teamConfigurationProvider = teamConfigurationProvider;
    }

    @Override
    public @NonNull List<IGameTeam> getTeams() {
        // Largest teams come first, with ties broken by teamId. Stream.toList returns an
        // unmodifiable list, so callers cannot change the store through it.
        return teams.stream()
                .sorted(Comparator.comparingInt(IGameTeam::getTeamSize).reversed()
                        .thenComparing(IGameTeam::teamId))
                .toList();
    }

    @Override
    public @NonNull List<IGameTeam> getFullTeams() {
        int maxSize = teamConfigurationProvider.get().maxPlayers();
        // Only an exact match counts as full; with maxPlayers 4, a team of 5 is neither full nor
        // available.
        return teams.stream()
                .filter(t -> t.getTeamSize() == maxSize)
                .sorted(Comparator.comparing(IGameTeam::teamId))
                .toList();
    }

    @Override
    public @NonNull List<IGameTeam> getAvailableTeams() {
        int maxSize = teamConfigurationProvider.get().maxPlayers();
        // With maxPlayers 4 and team sizes 4, 2 and 3, this returns the teams of 3 and 2 in that
        // order.
        return teams.stream()
                .filter(t -> t.getTeamSize() < maxSize)
                .sorted(Comparator.comparingInt(IGameTeam::getTeamSize).reversed()
                        .thenComparing(IGameTeam::teamId))
                .toList();
    }

    @Override
    public @Nullable IGameTeam smallestAvailableTeam(int maxSize) {
        // Uses the caller's bound rather than the configured one, and the bound is inclusive: with
        // maxSize 3 and sizes 3, 5 and 1, the team of 1 is returned. Returns null when no team
        // fits or the store is empty.
        return teams.stream()
                .filter(t -> t.getTeamSize() <= maxSize)
                .min(Comparator.comparingInt(IGameTeam::getTeamSize))
                .orElse(null);
    }

    @Override
    public boolean isEmpty() {
        return teams.isEmpty();
    }

    @Override
    public void removeTeam(@NonNull IGameTeam team) {
        // List.remove drops only the first equal element.
        teams.remove(team);
    }

    @Override
    public void addTeam(@NonNull IGameTeam team) {
        // There is no duplicate check, so adding the same team twice lists it twice.
        teams.add(team);
    }

    @Override
    public int getTeamCount() {
        return teams.size();
    }

    @Override
    public void reload() {
        reset();
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public void reset() {
        teams.clear();
    }
}
