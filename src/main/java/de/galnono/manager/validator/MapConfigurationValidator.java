/*
 * Validates the map configuration's world name and border radius, reporting FATAL results for
 * unusable values and a warning for a radius that is small but positive. Both checks always run,
 * so up to two results come back.
 */
package de.galnono.manager.validator;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.galnono.api.core.config.MapConfiguration;
import de.galnono.constants.InventoryPath;

import java.util.ArrayList;
import java.util.List;

public class MapConfigurationValidator implements ConfigurationValidator {
    private final Provider<MapConfiguration> configProvider;

    @Inject
    public MapConfigurationValidator(Provider<MapConfiguration> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public List<ValidationResult> validate() {
        List<ValidationResult> results = new ArrayList<>();
        MapConfiguration config = configProvider.get();
        // A name made only of whitespace, such as "  ", is treated the same as a null name.
        if (config.worldName() == null || config.worldName().isBlank()) {
            results.add(new ValidationResult(ValidationSeverity.FATAL,
                    "The world name must not be empty.", InventoryPath.MAP_SETTINGS.getPath()));
        }
        // Radius bands: 0 or less is fatal, 1 to 19 gives a warning, and 20 or more passes with no
        // result.
        if (config.borderRadius() <= 0) {
            results.add(new ValidationResult(ValidationSeverity.FATAL,
                    "The map radius must be greater than 0.", InventoryPath.MAP_SETTINGS.getPath()));
        } else if (config.borderRadius() < 20) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "The map radius is very small. Players might have no space to do things", InventoryPath.MAP_SETTINGS.getPath()));
        }
        return results;
    }
}
