// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.persistence;

/**
 * The type of a value kept in a {@link PersistentDataContainer}.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);

    Class<C> getComplexType();

    /**
     * A type whose stored and read values are the same.
     */
    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }
    }
}
