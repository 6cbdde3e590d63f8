/*
 * Negation node: "!" inverts the operand's validate result, and any other operator yields false.
 */
package de.galnono.util.expressions;

import java.util.Map;

record UnaryExpr(String operator, Expr expr) implements Expr {
  @Override
  public boolean validate(Map<String, Object> dict) {
    if (operator.equals("!")) return !expr.validate(dict);
    return false;
  }
}
