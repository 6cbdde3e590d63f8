/*
 * Checks the core configuration's disabled modules list, reading the current configuration from
 * the provider on each call and returning at most one result.
 */
package de.galnono.manager.validator;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.galnono.config.CoreConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CoreConfigurationValidator implements ConfigurationValidator {
    private final Provider<CoreConfiguration> configProvider;

    @Inject
    public CoreConfigurationValidator(Provider<CoreConfiguration> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public List<ValidationResult> validate() {
        List<ValidationResult> results = new ArrayList<>();
        CoreConfiguration config = configProvider.get();
        // A missing list is reported as an error and ends the check at once, because the entry
        // scan below needs a list to stream over.
        if (config.disabledModules() == null) {
            results.add(new ValidationResult(ValidationSeverity.ERROR, "Disabled modules list is not set.", "disabled-modules"));
            return results;
        }
        // An empty list, or one where every name is non-blank, passes with no results; any number
        // of null or blank entries gives a single warning, so ["a", "", null] still yields just
        // one result.
        if (config.disabledModules().stream().noneMatch(m -> m == null || m.isBlank())) {
            return results;
        }
        results.add(new ValidationResult(ValidationSeverity.WARNING, "At least one entry in the disabled modules list is empty.", "disabled-modules"));
        return results;
    }
}
