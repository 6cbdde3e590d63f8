package de.galnono.config;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Rejects configuration classes whose fields nest arrays or collections, since the GUI cannot edit
 * them.
 */
public class ConfigValidator {

    /**
     * Überprüft rekursiv, ob die übergebene Klasse oder eine ihrer Abhängigkeiten
     * eine mehrdimensionale Datenstruktur (z.B. List<List<>>) enthält.
     *
     * @param clazz Die Klasse, die überprüft werden soll (z.B. CoreConfiguration).
     * @throws UnsupportedOperationException wenn eine mehrdimensionale Struktur gefunden wird.
     */
    public static void validateConfigClass(Class<?> clazz) {
        // The visited set stops cycles between classes that reference each other.
        scanRecursive(clazz, new HashSet<>());
    }

    private static void scanRecursive(Class<?> clazz, Set<Class<?>> visited) {
        // Basis-Abbruchbedingungen: keine Klasse, bereits besucht oder ein primitiver Typ
        if (clazz == null || visited.contains(clazz) || isPrimitiveOrWrapper(clazz)) {
            return;
        }
        // Marked before the fields are scanned, so a self-referencing field returns at once.
        visited.add(clazz);

        for (Field field : clazz.getDeclaredFields()) {
            if (isFieldMultidimensional(field)) {
                throw new UnsupportedOperationException("Multidimensional structure detected in field '" + field.getName() + "' of class '" + clazz.getSimpleName() + "'. This is not supported by the GUI.");
            }

            // Finde den Typ, der als nächstes gescannt werden muss
            Class<?> typeToScan = field.getType();
            // Only one level is unwrapped; deeper nesting is caught by isFieldMultidimensional
            // before this point.
            if (typeToScan.isArray()) {
                typeToScan = typeToScan.getComponentType();
            } else if (Collection.class.isAssignableFrom(typeToScan)) {
                // Maps are not Collections, so their key and value types are scanned only as the
                // Map class itself, which is skipped as a java. type.
                typeToScan = getGenericType(field);
            }

            scanRecursive(typeToScan, visited);
        }
    }

    /**
     * Prüft ein einzelnes Feld auf eine mehrdimensionale Struktur.
     * Dies kann ein Array von Arrays oder eine Collection von Collections sein.
     *
     * @param field Das zu überprüfende Feld.
     * @return true, wenn die Struktur mehrdimensional ist, sonst false.
     */
    public static boolean isFieldMultidimensional(Field field) {
        Class<?> type = field.getType();

        if (type.isArray()) {
            // Ist der Komponententyp ein Array? -> (Object[][], int[][], etc.)
            return type.getComponentType().isArray();
        }

        if (Collection.class.isAssignableFrom(type)) {
            Type genericType = field.getGenericType();
            if (genericType instanceof ParameterizedType paramType) {
                Type[] typeArgs = paramType.getActualTypeArguments();
                if (typeArgs.length == 0) return false;

                Type innerType = typeArgs[0];
                // Ist der Generic-Typ selbst eine parametrisierte Klasse (z.B. Collection<...>)? -> List<List<>>
                if (innerType instanceof ParameterizedType innerParamType) {
                    // Only a collection inside a collection counts; List<Map<..>> or
                    // List<Optional<..>> passes.
                    if (innerParamType.getRawType() instanceof Class<?> rawClass && Collection.class.isAssignableFrom(rawClass)) {
                        return true;
                    }
                }
                // Ist der Generic-Typ eine Array? -> List<Object[]>, List<int[]>, etc.
                else if (innerType instanceof Class<?> innerClass) {
                    // Wildcard and type-variable arguments fall through to false.
                    return innerClass.isArray();
                }
            }
        }

        return false;
    }

    /**
     * Extrahiert den generischen Typ aus einer Collection, z.B. String aus List<String>.
     *
     * @param field Das Feld mit der generischen Collection.
     * @return Der Typ der Elemente in der Collection oder Object.class als Fallback.
     */
    private static Class<?> getGenericType(Field field) {
        if (field.getGenericType() instanceof ParameterizedType paramType) {
            Type[] args = paramType.getActualTypeArguments();
            // Parameterized or wildcard element types fall back to Object, which is then skipped
            // as a java. class.
            if (args.length > 0 && args[0] instanceof Class<?> clazz) {
                return clazz;
            }
        }
        return Object.class; // Fallback, z.B. für Raw Lists
    }

    /**
     * Prüft, ob eine Klasse primitiv ist oder aus den Standard-Java-Paketen stammt,
     * um unnötige Rekursionen in Bibliotheken zu vermeiden.
     */
    private static boolean isPrimitiveOrWrapper(Class<?> clazz) {
        // Any class under java. or javax., including String and the collections, is treated as a
        // leaf and not scanned.
        return clazz.isPrimitive() || clazz.getName().startsWith("java.") || clazz.getName().startsWith("javax.");
    }
}
