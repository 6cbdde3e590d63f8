/*
 * Explains why a raw configuration map failed to match its target type. It compares the map's keys
 * and values with the type's fields through reflection and prints a coloured, indented report to
 * the server console. Each level of the walk reports missing fields, then unknown keys, then
 * checks each known key as null, enum, nested map or plain value. Nested maps are walked one
 * indent deeper.
 */
package de.galnono.managers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.guice.interfaces.Broadcaster;

import java.lang.reflect.Field;
import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

@Singleton
public class ConfigValidator {
    private final Broadcaster broadcaster;

    @Inject
    public ConfigValidator(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public void logConfigurationError(String variation, Map<String, Object> providedData, Class<?> targetClass) {
        logMessage("<" + ColorPalette.COLOR_RED.asHexString() + ">Invalid configuration for action: <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + variation);
        logMessage("<" + ColorPalette.COLOR_GREY.asHexString() + ">Structure analysis for <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">" + targetClass.getSimpleName() + ":");
        analyzeRecursive(providedData, targetClass, 1);
    }

    /**
     * Each indent level adds two spaces, so the top call at indent 1 prints "  " and a nested map
     * at indent 2 prints four spaces.
     */
    private void analyzeRecursive(Map<String, Object> providedData, Class<?> targetClass, int indent) {
        String prefix = "  ".repeat(indent);
        Set<String> expectedFields = getExpectedFields(targetClass);

        expectedFields.stream()
                .filter(f -> !providedData.containsKey(f))
                .forEach(f -> logError(prefix + "[-] Missing Field: <#ffff00>" + f));

        providedData.forEach((key, value) -> {
            if (!expectedFields.contains(key)) {
                logError(prefix + "[-] Unknown Field: <#ffff00>" + key);
                return;
            }

            processFieldValidation(targetClass, key, value, prefix, indent);
        });
    }

    /**
     * Any exception while resolving or checking a field, such as NoSuchFieldException from
     * getFieldType, becomes a single "Error analyzing" line, so the remaining keys are still
     * reported.
     */
    private void processFieldValidation(Class<?> targetClass, String key, Object value, String prefix, int indent) {
        try {
            Class<?> fieldType = getFieldType(targetClass, key);

            if (value == null) {
                logError(prefix + "[✘] " + key + " (is null)");
                return;
            }

            if (fieldType.isEnum()) {
                validateEnum(fieldType, value.toString(), key, prefix);
            } else if (shouldEnterNestedMap(fieldType, value)) {
                logInfo(prefix + "<#aaaaaa>↳ Entering: <#ffffff>" + key);
                if (value instanceof Map) {
                    analyzeRecursive((Map<String, Object>) value, fieldType, indent + 1);
                }
            } else {
                validatePrimitiveOrWrapper(fieldType, value, key, prefix);
            }
        } catch (Exception e) {
            logError(prefix + "[?] Error analyzing " + key);
        }
    }

    /**
     * Values are matched against each constant's toString. An exact match passes and a difference
     * only in case, e.g. "red" against RED, is a warning. Anything else, e.g. "GREEN" against RED
     * and BLUE, is an error followed by "Allowed: [RED, BLUE]" in declaration order.
     */
    private void validateEnum(Class<?> enumClass, String providedValue, String key, String prefix) {
        Object[] constants = enumClass.getEnumConstants();

        boolean exactMatch = Arrays.stream(constants)
                .anyMatch(e -> e.toString().equals(providedValue));

        boolean ignoreCaseMatch = Arrays.stream(constants)
                .anyMatch(e -> e.toString().equalsIgnoreCase(providedValue));

        if (exactMatch) {
            logSuccess(prefix + "[✔] " + key + " (Enum: " + providedValue + ")");
        } else if (ignoreCaseMatch) {
            logWarning(prefix + "[!] " + key + " (Enum: " + providedValue + ") - <#aaaaaa>Note: Use Uppercase for safety.");
        } else {
            String allowed = Arrays.stream(constants)
                    .map(Object::toString)
                    .collect(Collectors.joining(", "));

            logError(prefix + "[✘] " + key + ": Invalid Value '<#ffff00>" + providedValue + "<#ff0000>'.");
            logInfo(prefix + "    <#aaaaaa>Allowed: [" + allowed + "]");
        }
    }

    private void validatePrimitiveOrWrapper(Class<?> target, Object value, String key, String prefix) {
        if (isTypeCompatible(target, value)) {
            logSuccess(prefix + "[✔] " + key);
        } else {
            logError(prefix + "[✘] " + key + ": Wrong Type. Expected <#ffffff>" + target.getSimpleName() + "<#ff0000> but got <#ffffff>" + value.getClass().getSimpleName());
        }
    }

    /**
     * Records contribute their component names; other classes contribute every field declared
     * directly on the class, static ones included, but no inherited fields.
     */
    private Set<String> getExpectedFields(Class<?> targetClass) {
        if (targetClass.isRecord()) {
            return Arrays.stream(targetClass.getRecordComponents())
                    .map(RecordComponent::getName)
                    .collect(Collectors.toSet());
        } else {
            return Arrays.stream(targetClass.getDeclaredFields())
                    .map(Field::getName)
                    .collect(Collectors.toSet());
        }
    }

    /**
     * For records, a name that is not a component yields Object.class instead of an exception; for
     * other classes, getDeclaredField throws for unknown names.
     */
    private Class<?> getFieldType(Class<?> clazz, String name) throws NoSuchFieldException {
        if (clazz.isRecord()) {
            Optional<RecordComponent> component = Arrays.stream(clazz.getRecordComponents())
                    .filter(c -> c.getName().equals(name))
                    .findFirst();
            return component.isPresent() ? component.get().getType() : Object.class;
        } else {
            return clazz.getDeclaredField(name).getType();
        }
    }

    /**
     * isInstance covers reference field types such as String or Integer, while primitive field
     * types need the boxed checks below. For example, an int field accepts an Integer but reports
     * a Long as the wrong type, and a float field also accepts a Double.
     */
    private boolean isTypeCompatible(Class<?> target, Object value) {
        if (target.isInstance(value)) return true;
        if (target == int.class && value instanceof Integer) return true;
        if (target == double.class && value instanceof Double) return true;
        if (target == boolean.class && value instanceof Boolean) return true;
        if (target == long.class && value instanceof Long) return true;
        if (target == float.class && (value instanceof Float || value instanceof Double)) return true;
        return false;
    }

    /**
     * Maps are walked into only when the field type is non-primitive and outside java.lang, such
     * as a record or config class; a map given for a String or Object field goes to the plain type
     * check instead.
     */
    private boolean shouldEnterNestedMap(Class<?> fieldType, Object value) {
        return value instanceof Map
                && !fieldType.isPrimitive()
                && !fieldType.getName().startsWith("java.lang");
    }

    private void logMessage(String msg) {
        broadcaster.sendWithPrefix(msg, Bukkit.getConsoleSender());
    }

    /**
     * Each log level only prepends a colour tag: grey for info, red for errors, green for success
     * and yellow for warnings.
     */
    private void logInfo(String msg) {
        logMessage("<#aaaaaa>" + msg);
    }

    private void logError(String msg) {
        logMessage("<#ff0000>" + msg);
    }

    private void logSuccess(String msg) {
        logMessage("<#00ff00>" + msg);
    }

    private void logWarning(String msg) {
        logMessage("<#ffff00>" + msg);
    }
}
