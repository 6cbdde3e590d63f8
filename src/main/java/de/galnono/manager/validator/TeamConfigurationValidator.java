/*
 * Validates the team configuration's player bounds and its team names file, collecting every
 * problem into one list. All results point at the team settings inventory path.
 */
package de.galnono.manager.validator;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.galnono.config.TeamConfiguration;
import de.galnono.constants.InventoryPath;

import java.util.ArrayList;
import java.util.List;

public class TeamConfigurationValidator implements ConfigurationValidator {
    private final Provider<TeamConfiguration> configProvider;

    @Inject
    public TeamConfigurationValidator(Provider<TeamConfiguration> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public List<ValidationResult> validate() {
        List<ValidationResult> results = new ArrayList<>();
        TeamConfiguration config = configProvider.get();
        if (config.minPlayers() < 1) {
            results.add(new ValidationResult(ValidationSeverity.ERROR, "Minimum Players can't be lower than 1", InventoryPath.TEAM_SETTINGS.getPath()));
        }
        // This compares the raw values whatever the check above found. So min 0 with max 0 gives
        // only the minimum error, while min 5 with max 3 gives a FATAL. The upper-bound warning
        // starts at 101 and is skipped when the bounds are inverted.
        if (config.maxPlayers() < config.minPlayers()) {
            results.add(new ValidationResult(ValidationSeverity.FATAL, "Maximum Players can't be lower than Minimum Players", InventoryPath.TEAM_SETTINGS.getPath()));
        } else if (config.maxPlayers() > 100) {
            results.add(new ValidationResult(ValidationSeverity.WARNING, "High maximum players may cause performance issues", InventoryPath.TEAM_SETTINGS.getPath()));
        }
        // A null name and a whitespace-only name are both treated as unset.
        if (config.teamNamesFile() == null || config.teamNamesFile().isBlank()) {
            results.add(new ValidationResult(ValidationSeverity.ERROR, "File for team names is not set", InventoryPath.TEAM_SETTINGS.getPath()));
        }
        return results;
    }
}
