/*
 * validate reports whether the name is a key in the map, regardless of its value.
 */
package de.galnono.util.expressions;

import java.util.Map;

public record VariableExpr(String name) implements Expr {
  @Override
  public boolean validate(Map<String, Object> dict) {
    return dict.containsKey(name);
  }
}

/**
 * Variable expression.
 */
