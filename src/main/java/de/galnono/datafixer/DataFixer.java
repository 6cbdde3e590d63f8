/*
 * Declares a single operation, fix(), that returns a Jackson JsonNode tree.
 */
package de.galnono.datafixer;

import com.fasterxml.jackson.databind.JsonNode;

public interface DataFixer {

    JsonNode fix();

}
