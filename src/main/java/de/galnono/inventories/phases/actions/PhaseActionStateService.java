/*
 * Reads and edits the list of PhaseActionInfo entries held in a player's admin phase state. Each
 * call first resolves that player's StateManager<PhaseDto> through AdminPlayerProvider. Mutators
 * never edit the list returned by current; they build a new list and hand it back through
 * stateManager.with. Queries filter the current list by plugin name, action id and variation. When
 * no state manager exists, mutators do nothing and queries see an empty list.
 */
package de.galnono.inventories.phases.actions;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.StateManager;
import de.galnono.api.core.config.PhaseDto;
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

    /**
     * Appends without checking for an existing match, so adding the same plugin, action and
     * variation twice stores two entries. hasAction then stays true, and getActionCount counts
     * both.
     */
    public void addAction(Player player, Plugin plugin, String actionId, String variationId) {
        StateManager<PhaseDto> stateManager = getStateManager(player);
        if (stateManager == null) return;

        List<PhaseActionInfo> currentActions = stateManager.current(PhaseDto::phaseActionInfos);
        // Builds a new list rather than adding to the one returned by current, then writes the
        // whole list back.
        List<PhaseActionInfo> updatedActions = new ArrayList<>(currentActions);
        updatedActions.add(new PhaseActionInfo(plugin.getName(), actionId, variationId));
        stateManager.with(t -> t.withPhaseActionInfos(updatedActions));
    }

    /**
     * Drops every entry matching all three fields, so duplicates added earlier vanish together. If
     * nothing matches, the unchanged contents are still written back.
     */
    public void removeAction(Player player, Plugin plugin, String actionId, String variationId) {
        StateManager<PhaseDto> stateManager = getStateManager(player);
        if (stateManager == null) return;

        List<PhaseActionInfo> currentActions = stateManager.current(PhaseDto::phaseActionInfos);
        List<PhaseActionInfo> updatedActions = currentActions.stream()
                .filter(action -> !(action.pluginName().equals(plugin.getName()) &&
                        action.actionId().equals(actionId) &&
                        action.actionVariation().equals(variationId)))
                .collect(Collectors.toList());
        stateManager.with(t -> t.withPhaseActionInfos(updatedActions));
    }

    /**
     * Removes all entries of this plugin and appends newActions after the other plugins' entries.
     * For example, [A1 from plugin A, B1, A2] replaced with [A3] becomes [B1, A3].
     */
    public void replacePluginActions(Player player, Plugin plugin, List<PhaseActionInfo> newActions) {
        StateManager<PhaseDto> stateManager = getStateManager(player);
        if (stateManager == null) return;

        List<PhaseActionInfo> existingActions = stateManager.current(PhaseDto::phaseActionInfos);
        // Wrapped in an ArrayList because Stream.toList returns an unmodifiable list, and addAll
        // follows.
        List<PhaseActionInfo> updatedActions = new ArrayList<>(
                existingActions.stream()
                        .filter(action -> !action.pluginName().equals(plugin.getName()))
                        .toList()
        );
        updatedActions.addAll(newActions);
        stateManager.with(t -> t.withPhaseActionInfos(updatedActions));
    }

    public List<PhaseActionInfo> getCurrentActions(Player player) {
        StateManager<PhaseDto> stateManager = getStateManager(player);
        if (stateManager == null) return List.of();
        return stateManager.current(PhaseDto::phaseActionInfos);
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
     * Counts every variation of one action for the plugin. For example, entries with variations
     * "a", "b" and "a" give 3.
     */
    public int getActionCount(Player player, Plugin plugin, String actionId) {
        return (int) getCurrentActions(player).stream()
                .filter(action -> action.pluginName().equals(plugin.getName()) &&
                        action.actionId().equals(actionId))
                .count();
    }

    private StateManager<PhaseDto> getStateManager(Player player) {
        return adminProvider.getAdminPlayer(player).getPhaseStateManager();
    }
}
