package de.galnono;

import de.galnono.api.core.SillyCoreAPI;
import de.galnono.api.util.ItemStackBuilder;

/**
 * Core API extended with the item builder used to represent the core.
 */
public interface ISillyCore extends SillyCoreAPI {
    ItemStackBuilder repesentationItem();
}
