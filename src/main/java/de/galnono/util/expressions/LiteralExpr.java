package de.galnono.util.expressions;

import java.util.Map;

/**
 * A constant: dict is ignored and the result never depends on variables.
 */
public record LiteralExpr(Object value) implements Expr {
  @Override
  public boolean validate(Map<String, Object> dict) {
    // On its own a literal is true when its value is truthy, the rule "&&" and "||" use as well.
    return BinaryExpr.asBoolean(value);
  }

  /**
   * Strings are quoted and numbers plain, so ExpressionParser reads the text back into the same
   * value (numbers as Double).
   */
  @Override
  public String toString() {
    // A string keeps its quotes, so it does not read back as a number.
    return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value);
  }
}
