/*
 * Record for phase-action data nested three levels deep: plugin name, then variation id, then that
 * variation's properties, from which only "type" is read as a String. Unknown JSON properties are
 * ignored when reading.
 */
package de.galnono.config.phases;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galnono.api.game.phases.PhaseActionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public record PhaseActionConfigRootEntry(
        @JsonProperty("data")
        Map<String, Map<String, Map<String, Object>>> data,
        @JsonProperty("version")
        int version
) {

    /**
     * The compact constructor runs for every construction, including Jackson's, so a file without
     * "data" still yields an empty map and the forEach calls below never see null.
     */
    public PhaseActionConfigRootEntry {
        if (data == null) data = new HashMap<>();
    }

    public PhaseActionConfigRootEntry(
            Map<String, Map<String, Map<String, Object>>> data
    ) {
        this(data, 0);
    }

    public Map<String, Map<String, Object>> getPluginActions(String pluginName) {
        // Gives null, not an empty map, for a plugin that has no entry.
        return data.get(pluginName);
    }

    @JsonIgnore
    public List<PhaseActionInfo> getActionInfosForPlugin(String pluginName) {
        var moduleSpecificActions = new ArrayList<PhaseActionInfo>();
        var pluginActions = getPluginActions(pluginName);
        if (pluginActions == null) {
            // An unknown plugin is reported on standard output and gives an empty list, never
            // null.
            System.out.println("No actions found for plugin: " + pluginName);
            return moduleSpecificActions;
        }

        pluginActions.forEach((variationId, obj) -> {
            // A "type" that is missing gives a null type; a non-string value throws
            // ClassCastException.
            var variationType = (String) obj.get("type");
            moduleSpecificActions.add(new PhaseActionInfo(pluginName, variationType, variationId));
        });

        return moduleSpecificActions;
    }

    @JsonIgnore
    public Map<String, PhaseActionInfo> getActionInfos() {
        var infos = new HashMap<String, PhaseActionInfo>();

        // Keys are variation ids alone, so if two plugins share an id, the one iterated last
        // overwrites the other.
        data.forEach((pluginName, actions) -> actions.forEach((variationId, variationObj) -> {
            var variationType = (String) variationObj.get("type");
            infos.put(variationId, new PhaseActionInfo(pluginName, variationType, variationId));
        }));


        return infos;
    }
}
