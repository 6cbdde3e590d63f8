package de.galnono.util;

import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * The filter SillyCore adds to the root logger. Nothing in the code says what it should hide, so
 * it lets every event through: each filter method of {@link AbstractFilter} answers NEUTRAL.
 */
public class ConsoleFilter extends AbstractFilter {

    public ConsoleFilter() {
        // Keeps the base class defaults; no filter method is overridden.
        super();
    }
}
