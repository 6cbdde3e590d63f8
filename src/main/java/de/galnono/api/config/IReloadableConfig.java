package de.galnono.api.config;

import de.galnono.api.IReloadable;

/**
 * Config reloads use priority 0 unless an implementation overrides getPriority.
 */
public interface IReloadableConfig<T> extends IReloadable {
    /**
     * Get the data of the configuration file.
     */
    T getData();

    /**
     * Set the data of the configuration file.
     *
     * @param data The data to set.
     */
    void setData(T data);

    /**
     * Reload the configuration file.
     */
    @Override
    void reload();


    @Override
    default int getPriority() {
        return 0;
    }

    void save();
}
