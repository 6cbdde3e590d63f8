/*
 * Serialises an Expr tree into Jackson object nodes by recursion, one JSON object per tree node.
 * Each node carries a "type" of "or", "binary", "unary", "literal" or "variable" plus that kind's
 * children or values.
 */
package de.galnono.util.expressions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class ExpressionToJsonConverter {
  /**
   * One shared ObjectMapper, used here only to create nodes.
   */
  private static final ObjectMapper mapper = new ObjectMapper();
  public static ObjectNode toJson(Expr expr){
    ObjectNode node = mapper.createObjectNode();
    if (expr instanceof OrExpr(List<Expr> operands)) {
      node.put("type", "or");
      ArrayNode arr = mapper.createArrayNode();
      for (Expr part : operands) arr.add(toJson(part));
      node.set("operands", arr);
      return node;
    }
    if (expr instanceof BinaryExpr(Expr left, String operator, Expr right)) {
      node.put("type", "binary");
      node.put("operator", operator);
      node.set("left", toJson(left));
      node.set("right", toJson(right));
      return node;
    }
    if (expr instanceof UnaryExpr(String operatorName, Expr operand)) {
      node.put("type", "unary");
      node.put("operator", operatorName);
      node.set("expr", toJson(operand));
      return node;
    }
    if (expr instanceof LiteralExpr(Object value)) {
      node.put("type", "literal");
      // Literal values are written as text, so the parsed number 5 appears as "5.0".
      node.put("value", String.valueOf(value));
      return node;
    }
    if (expr instanceof VariableExpr(String name)) {
      node.put("type", "variable");
      node.put("name", name);
      return node;
    }
    return node;
  }
}

/**
 * Converts Expr AST to JSON-like representation using Jackson.
 * The JSON structure uses plain JSON objects, arrays and scalars.
 */
