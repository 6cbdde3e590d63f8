/*
 * Disjunction over any number of operands, evaluated in order and stopping at the first truthy
 * value; an empty list gives false.
 */
package de.galnono.util.expressions;

import java.util.List;
import java.util.Map;

public record OrExpr(List<Expr> operands) implements Expr {
  @Override
  public boolean validate(Map<String, Object> dict){
    for (Expr e : operands) {
      Object v = BinaryExpr.getValue(e, dict);
      if (BinaryExpr.asBoolean(v)) return true;
    }
    return false;
  }
}
