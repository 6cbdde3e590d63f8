/*
 * Common contract for configuration checks: validate returns a list of results, each holding a
 * severity, a message and a path.
 */
package de.galnono.manager.validator;

import java.util.List;

public interface ConfigurationValidator {

    List<ValidationResult> validate();

    enum ValidationSeverity {
        FATAL,
        ERROR,
        WARNING,

        VALID
    }

    record ValidationResult(ValidationSeverity severity, String message, String path) {
    }
}
