/*
 * Contract for components that can be reset through one no-argument call.
 */
package de.galnono.api;

public interface IResettable {
    void reset();
}
