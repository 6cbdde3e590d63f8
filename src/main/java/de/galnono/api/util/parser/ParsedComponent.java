/*
 * Defines a single accessor for the text held by a parsed component.
 */
package de.galnono.api.util.parser;

public interface ParsedComponent {
    String getContent();
}
