/*
 * Holds the general game settings as one GeneralData value, loaded from GeneralConfig and written
 * back to it on every change. Each setter builds a new value with a with-method and passes it to
 * updateAndSave, which replaces the field and saves at once. reload fills null sub-objects from
 * DEFAULT_DATA. getIncompleteSettings checks the current value and returns one
 * CoreGameSettingException for each map or team setting it finds missing or invalid.
 */
package de.galnono.managers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.core.config.EventType;
import de.galnono.api.core.config.LocationData;
import de.galnono.api.core.config.TeamConfigurationData;
import de.galnono.api.game.CoreGameSettingException;
import de.galnono.api.game.GameSettingException;
import de.galnono.config.general.GeneralConfig;
import de.galnono.config.general.GeneralData;
import de.galnono.constants.InventoryPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

@Singleton
public class GeneralDataManager implements IGeneralDataManager {
    private final GeneralConfig config;
    private final Plugin plugin;
    /**
     * Assigned by reload in the constructor, so it is set before any getter runs.
     */
    private GeneralData data;

    /**
     * Fallback used when the config holds nothing or lacks a component. Its center at 0,0,0 and
     * its border radius of 0 are both reported by getIncompleteSettings, so a fresh setup lists
     * those two as incomplete.
     */
    private static final GeneralData DEFAULT_DATA = new GeneralData(
            new TeamConfigurationData(false, false, 0, 1, false),
            new LocationData("world", 0.0, 0.0, 0.0),
            new HashMap<>(),
            new ArrayList<>(),
            false,
            false,
            0,
            10
    );

    @Inject
    public GeneralDataManager(GeneralConfig config, Plugin plugin) {
        this.config = config;
        this.plugin = plugin;
        // Loads in the constructor so getData returns a value without a separate reload call.
        this.reload();
    }

    @Override
    public @NotNull GeneralData getData() {
        return data;
    }

    @Override
    public void setData(@NotNull GeneralData data) {
        this.updateAndSave(data);
    }

    @Override
    public void save() {
        // The in-memory value must be pushed into config before config.save, or the write would
        // persist the previous data.
        config.setData(data);
        config.save();
    }

    @Override
    public void reload() {
        GeneralData loaded = config.getData();
        // With no stored data, the whole default is used. Otherwise only the four object
        // components fall back individually; the primitive fields are taken as loaded.
        if (loaded == null) {
            this.data = DEFAULT_DATA;
        } else {
            this.data = new GeneralData(
                    loaded.teamConfiguration() != null ? loaded.teamConfiguration() : DEFAULT_DATA.teamConfiguration(),
                    loaded.mapCenter() != null ? loaded.mapCenter() : DEFAULT_DATA.mapCenter(),
                    loaded.disallowedOutsideGame() != null ? loaded.disallowedOutsideGame() : DEFAULT_DATA.disallowedOutsideGame(),
                    loaded.disabledModules() != null ? loaded.disabledModules() : DEFAULT_DATA.disabledModules(),
                    loaded.participationOptional(),
                    loaded.allowSpectators(),
                    loaded.borderRadius(),
                    loaded.startDelay()
            );
        }
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public List<GameSettingException> getIncompleteSettings() {
        List<GameSettingException> errors = new ArrayList<>();

        LocationData center = data.mapCenter();
        validate(errors, center.worldName() == null || center.worldName().isEmpty(), "Centerpoint World", InventoryPath.MAP_SETTINGS);
        // All three coordinates being exactly zero counts as unset. A center chosen at 0,0,0 is
        // therefore flagged, while 0,64,0 passes.
        validate(errors, (center.x() == 0 && center.y() == 0 && center.z() == 0), "Centerpoint Coordinates", InventoryPath.MAP_SETTINGS);
        validate(errors, data.borderRadius() <= 0, "Initial Border Radius", InventoryPath.MAP_SETTINGS);

        TeamConfigurationData team = data.teamConfiguration();
        // Team sizes are only checked when teams are enabled.
        if (team.teamsEnabled()) {
            validate(errors, team.minTeamSize() == 0, "Minimum Team Size", InventoryPath.TEAM_SETTINGS);
            // For example, min 3 with max 2 is flagged here. Min 0 with max 0 is flagged both here
            // and by the minimum check above.
            validate(errors, team.maxTeamSize() < team.minTeamSize() || team.maxTeamSize() == 0, "Maximum Team Size", InventoryPath.TEAM_SETTINGS);
        }

        return errors;
    }

    @Override
    public void setParticipationOptional(boolean participationOptional) {
        this.updateAndSave(data.withParticipationOptional(participationOptional));
    }

    @Override
    public void setAllowSpectators(boolean allowSpectators) {
        this.updateAndSave(data.withAllowSpectators(allowSpectators));
    }

    @Override
    public void setMapCenter(@NotNull LocationData mapCenter) {
        this.updateAndSave(data.withMapCenter(mapCenter));
    }

    @Override
    public void setBorderRadius(int borderRadius) {
        this.updateAndSave(data.withBorderRadius(borderRadius));
    }

    @Override
    public void setTeamConfiguration(@NotNull TeamConfigurationData teamConfiguration) {
        this.updateAndSave(data.withTeamConfiguration(teamConfiguration));
    }

    @Override
    public void setDisallowedOutsideGame(@NotNull EventType eventType, boolean disallowed) {
        // Copies the map and changes one key, so the map inside the previous GeneralData is not
        // modified and entries for other event types are kept.
        Map<EventType, Boolean> updatedMap = new HashMap<>(data.disallowedOutsideGame());
        updatedMap.put(eventType, disallowed);
        this.updateAndSave(data.withDisallowedOutsideGame(updatedMap));
    }

    @Override
    public void setDisabledModules(List<String> disabledModules) {
        this.updateAndSave(data.withDisabledModules(disabledModules));
    }

    /**
     * Every setter call writes the config immediately, one save per change.
     */
    private void updateAndSave(GeneralData newData) {
        this.data = newData;
        this.save();
    }

    /**
     * Each failing check adds one exception carrying the setting name, the inventory path string
     * and this plugin.
     */
    private void validate(List<GameSettingException> list, boolean condition, String settingName, InventoryPath path) {
        if (condition) {
            list.add(new CoreGameSettingException(settingName, path.getPath(), plugin));
        }
    }
}
