/*
 * Contract for a parsed element that exposes its content as text.
 */
package com.github.galnono.utils.parser;

public interface ParsedComponent {
    String getContent();
}
