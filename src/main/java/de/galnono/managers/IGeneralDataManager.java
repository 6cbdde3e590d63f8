/*
 * Contract for holding, validating and saving the general game settings, which can be reloaded
 * through IReloadable. Setters change single fields of GeneralData.
 */
package de.galnono.managers;

import de.galnono.api.IReloadable;
import de.galnono.api.core.config.EventType;
import de.galnono.api.core.config.LocationData;
import de.galnono.api.core.config.TeamConfigurationData;
import de.galnono.api.game.GameSettingException;
import de.galnono.config.general.GeneralData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IGeneralDataManager extends IReloadable {

    @NotNull
    GeneralData getData();

    void setData(@NotNull GeneralData data);

    void save();

    /**
     * Returns one GameSettingException for each setting the implementation finds missing or
     * invalid.
     */
    List<GameSettingException> getIncompleteSettings();

    void setParticipationOptional(boolean participationOptional);

    void setAllowSpectators(boolean allowSpectators);

    void setMapCenter(@NotNull LocationData mapCenter);

    void setBorderRadius(int borderRadius);

    void setTeamConfiguration(@NotNull TeamConfigurationData teamConfiguration);

    /**
     * Sets the flag for one event type and leaves the entries of other event types as they are.
     */
    void setDisallowedOutsideGame(@NotNull EventType eventType, boolean disallowed);

    void setDisabledModules(List<String> disabledModules);
}
