/*
 * Edits and queries the list of phase actions held in a player's phase state manager, which is
 * reached through the admin player provider. Every edit reads the current list, builds a new list
 * and hands it to the state manager's with method through withPhaseActionInfos, so the list it
 * read is not changed. Actions are matched on plugin name, action id and variation id. When the
 * player has no state manager, edits do nothing and queries see an empty list.
 */
package de.galnono;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.PhaseActionInfo;
import de.galnono.commands.AdminPlayerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

@Singleton
public class PhaseActionStateService {

    private final AdminPlayerProvider adminProvider;

    @Inject
    public PhaseActionStateService(AdminPlayerProvider adminProvider) {
        this.adminProvider = adminProvider;
    }

    public void addAction(Player player, Plugin plugin, String actionId, String variationId) {
        StateManager<Phase> stateManager = getStateManager(player);
        if (stateManager == null) return;

        List<PhaseActionInfo> currentActions = stateManager.current(Phase::phaseActionInfos);
        // A copy is made so the list held by the current state stays unchanged; there is no
        // duplicate check, so adding the same action twice stores two entries.
        List<PhaseActionInfo> updatedActions = new ArrayList<>(currentActions);
        updatedActions.add(new PhaseActionInfo(plugin.getName(), actionId, variationId));

        stateManager.with(t -> t.withPhaseActionInfos(updatedActions));
    }

    public void removeAction(Player player, Plugin plugin, String actionId, String variationId) {
        StateManager<Phase> stateManager = getStateManager(player);
        if (stateManager == null) return;

        List<PhaseActionInfo> currentActions = stateManager.current(Phase::phaseActionInfos);
        // An entry is kept if any of the three fields differs, so every matching entry is removed,
        // duplicates included, and other plugins' entries stay.
        List<PhaseActionInfo> updatedActions = currentActions.stream()
                .filter(action -> !action.pluginName().equals(plugin.getName()) ||
                                !action.actionId().equals(actionId) ||
                                !action.actionVariation().equals(variationId))
                .collect(Collectors.toList());

        stateManager.with(t -> t.withPhaseActionInfos(updatedActions));
    }

    public void replacePluginActions(Player player, Plugin plugin, List<PhaseActionInfo> newActions) {
        StateManager<Phase> stateManager = getStateManager(player);
        if (stateManager == null) return;

        List<PhaseActionInfo> existingActions = stateManager.current(Phase::phaseActionInfos);
        // Every entry from this plugin is dropped and newActions is appended after the remaining
        // entries, e.g. [A:x, B:y] replaced for plugin A with [A:z] becomes [B:y, A:z].
        List<PhaseActionInfo> updatedActions = new ArrayList<>(
                existingActions.stream()
                        .filter(action -> !action.pluginName().equals(plugin.getName()))
                        .toList()
        );
        updatedActions.addAll(newActions);

        stateManager.with(t -> t.withPhaseActionInfos(updatedActions));
    }

    public List<PhaseActionInfo> getCurrentActions(Player player) {
        StateManager<Phase> stateManager = getStateManager(player);
        if (stateManager == null) return List.of();
        return stateManager.current(Phase::phaseActionInfos);
    }

    public List<PhaseActionInfo> getCurrentActionsForPlugin(Player player, Plugin plugin) {
        return getCurrentActions(player).stream()
                .filter(action -> action.pluginName().equals(plugin.getName()))
                .toList();
    }

    public boolean hasAction(Player player, Plugin plugin, String actionId, String variationId) {
        return getCurrentActions(player).stream()
                .anyMatch(action -> action.pluginName().equals(plugin.getName()) &&
                                   action.actionId().equals(actionId) &&
                                   action.actionVariation().equals(variationId));
    }

    /**
     * Counts across all variation ids, so one action stored with two variations counts as 2.
     */
    public int getActionCount(Player player, Plugin plugin, String actionId) {
        return (int) getCurrentActions(player).stream()
                .filter(action -> action.pluginName().equals(plugin.getName()) &&
                                 action.actionId().equals(actionId))
                .count();
    }

    private StateManager<Phase> getStateManager(Player player) {
        return adminProvider.getAdminPlayer(player).getPhaseStateManager();
    }
}
