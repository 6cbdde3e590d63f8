/*
 * Contract for loading, saving, reading and replacing one configuration object of type T.
 */
package de.galnono.config;

public interface ConfigurationManager<T> {

    void save();
    void reload();

    T get();

    void set(T object);

}
