package de.galnono.inventories;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public class ConfigTraverser {
    /**
     * Walks the nested map along the dot path; a key that is missing or not a map is skipped, and
     * the walk keeps going from the current level.
     */
    public static Map<String, Object> traverseConfig(VariationObjectEditorInventory.VariationConfigContext context) {
        Map<String, Object> current = context.data();
        // With no path the root map itself is returned.
        if (context.path() == null || context.path().isEmpty()) {
            return current;
        }
        String[] pathSplit = context.path().split("\\.");
        for (String key : pathSplit) {
            if (key.isEmpty()) continue;
            Object next = current.get(key);
            if (next instanceof Map<?, ?> nextMap) {
                //noinspection unchecked
                current = (Map<String, Object>) nextMap;
            }
        }
        return current;
    }

    /**
     * Traverses a nested path of fields and returns the fields of the final target class,
     * resolving arrays and Collections to their element type.
     *
     * @param path        A dot-separated string representing the path (e.g., "objectSelected.displayName").
     * @param configClass The starting class (e.g., BedWars.class).
     * @return An array of Field objects representing the fields of the class at the end of the path,
     * or {@code null} if a path part names no field.
     */
    public static Field[] traverseConfigClass(String path, @Nullable Class<?> configClass) {
        Class<?> currentClass = configClass;
        // With an empty path, configClass must not be null, or getDeclaredFields throws.
        if (path == null || path.isEmpty()) return currentClass.getDeclaredFields();
        String[] pathSplit = path.split("\\.");
        Field lastField = null;

        for (String part : pathSplit) {
            if (part.isEmpty()) continue;
            // Index suffixes are dropped, so "items[2]" is looked up as field "items".
            if (part.contains("[")) {
                part = part.substring(0, part.indexOf('['));
            }
            // Only declared fields are searched, not inherited ones.
            Field foundField = getField(currentClass.getDeclaredFields(), part);

            if (foundField == null) return null;
            lastField = foundField;
            // Array and collection fields continue from their element type, so the next part names
            // a field of the element.
            currentClass = getClassOfField(foundField);
        }

        // Since getClassOfField already unwraps the last field, this applies only when that
        // unwrapping failed, such as a raw collection.
        if (lastField != null && (currentClass.isArray() || Collection.class.isAssignableFrom(currentClass))) {
            Class<?> elementType = getArrayOrCollectionElementType(lastField);
            if (elementType != null) {
                currentClass = elementType;
            }
        }

        return currentClass.getDeclaredFields();
    }

    private static @NonNull Class<?> getClassOfField(Field foundField) {
        Class<?> nextClass = foundField.getType();
        if (nextClass.isArray() || Collection.class.isAssignableFrom(nextClass)) {
            Class<?> elementType = getArrayOrCollectionElementType(foundField);
            if (elementType != null) {
                nextClass = elementType;
            }
        }
        return nextClass;
    }

    @Nullable
    private static Class<?> getArrayOrCollectionElementType(Field field) {
        if (field.getType().isArray()) {
            return field.getType().getComponentType();
        }
        if (Collection.class.isAssignableFrom(field.getType())) {
            if (field.getGenericType() instanceof ParameterizedType paramType) {
                Type[] typeArgs = paramType.getActualTypeArguments();
                // Only a plain class argument is used; a wildcard or nested generic gives null.
                if (typeArgs.length > 0 && typeArgs[0] instanceof Class<?> argumentClass) {
                    return argumentClass;
                }
            }
        }
        return null;
    }

    @Nullable
    public static Field getField(Field[] partConfigFields, String fieldPathPart) {
        Field field = null;
        for (Field f : partConfigFields) {
            if (!f.getName().equals(fieldPathPart)) continue;
            field = f;
            break;
        }
        return field;
    }

    /**
     * Retrieves the component type of an array or collection field at the end of a given path.
     *
     * @param path        A dot-separated string representing the path (e.g., "objectSelected.attack.requiresObjects").
     * @param configClass The starting class (e.g., BedWars.class).
     * @return The {@link Class} of the component type (e.g., `Object.class` for an `Object[]`),
     * or {@code null} if the path is empty or does not point to an array/collection.
     */
    @Nullable
    public static Class<?> getArrayElementType(String path, @Nullable Class<?> configClass) {
        Class<?> currentClass = configClass;
        if (path == null || path.isEmpty()) {
            return null;
        }

        String[] pathSplit = path.split("\\.");
        Field lastField = null; // Store the last field found
        // Parts that match no field are skipped and the walk stays on the current class, unlike
        // traverseConfigClass, which returns null.
        for (String part : pathSplit) {
            if (part.isEmpty()) continue;

            // Index suffixes are not stripped here, so "items[0]" matches no field.
            Field foundField = getField(currentClass.getDeclaredFields(), part);

            if (foundField != null) {
                // Keeps the declared type without unwrapping elements, so the final array or
                // collection check sees the container itself.
                currentClass = foundField.getType();
                lastField = foundField; // Update the last found field
            }
        }

        if (lastField == null || !(currentClass.isArray() || Collection.class.isAssignableFrom(currentClass))) {
            return null;
        }

        return getArrayOrCollectionElementType(lastField);
    }
}
