/*
 * Sealed root of the condition tree; validate evaluates a node against a map of variable values.
 */
package de.galnono.util.expressions;

import java.util.Map;

public sealed interface Expr permits BinaryExpr, UnaryExpr, LiteralExpr, VariableExpr, OrExpr {
  boolean validate(Map<String, Object> dict);
}
