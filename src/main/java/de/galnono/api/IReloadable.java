/*
 * Contract for components that reload themselves and report an integer priority.
 */
package de.galnono.api;

public interface IReloadable {
    void reload();

    int getPriority();
}
