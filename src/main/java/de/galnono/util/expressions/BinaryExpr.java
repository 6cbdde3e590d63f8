/*
 * Evaluates a two-operand comparison or conjunction against a variable map: both sides are reduced
 * to raw values by getValue, then combined according to the operator string.
 */
package de.galnono.util.expressions;

import java.util.Map;
import java.util.Objects;

public record BinaryExpr(Expr left, String operator, Expr right) implements Expr {
  @Override
  public boolean validate(Map<String, Object> dict) {
    Object l = getValue(left, dict);
    Object r = getValue(right, dict);

    return switch (operator) {
      case "==" -> Objects.equals(l,r);
      case "!=" -> !Objects.equals(l,r);
      // Ordering operators accept only numbers and compare them as doubles. For example, level=7
      // (Integer) against literal 5.0 gives Double.compare(7.0, 5.0) > 0, so ">" is true; any
      // non-numeric side throws.
      case "<" -> compare(l,r) < 0;
      case ">" -> compare(l,r) > 0;
      case "<=" -> compare(l,r) <= 0;
      case ">=" -> compare(l,r) >= 0;
      case "&&" -> asBoolean(l) && asBoolean(r);
      default -> throw new RuntimeException("Unknown operator: " + operator);
    };
  }

  /**
   * Nested expressions yield Boolean values, literals and variables yield their raw values, and an
   * absent variable yields null.
   */
  static Object getValue(Expr expr, Map<String,Object> dict){
    if (expr instanceof LiteralExpr(Object value)) return value;
    if (expr instanceof VariableExpr(String name)) return dict.get(name);
    if (expr instanceof UnaryExpr u) return u.validate(dict);
    if (expr instanceof BinaryExpr b) return b.validate(dict);
    if (expr instanceof OrExpr o) return o.validate(dict);
    throw new RuntimeException("Unsupported expr: " + expr);
  }
  static int compare(Object l, Object r){
    if (l instanceof Number ln && r instanceof Number rn) return Double.compare(ln.doubleValue(), rn.doubleValue());
    throw new RuntimeException("Cannot compare non-numeric values: " + l + ", " + r);
  }
  /**
   * null counts as false, numbers count as true when non-zero, and any other non-null object
   * counts as true.
   */
  static boolean asBoolean(Object obj){
    if (obj instanceof Boolean b) return b;
    if (obj instanceof Number n) return n.doubleValue() != 0.0;
    return obj != null;
  }
}
