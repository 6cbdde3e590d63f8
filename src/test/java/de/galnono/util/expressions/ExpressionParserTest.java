package de.galnono.util.expressions;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExpressionParserTest {

  @Test
  void conditionWithLiteralsIsEvaluatedAgainstTheVariables() {
    Expr condition = ExpressionParser.parse("count > 3 && team == \"red\"");

    assertTrue(condition.validate(Map.of("count", 4, "team", "red")));
    assertFalse(condition.validate(Map.of("count", 3, "team", "red")));
    assertFalse(condition.validate(Map.of("count", 4, "team", "blue")));
  }

  @Test
  void literalTextIsParsedBackIntoTheSameLiteral() {
    assertEquals(new BinaryExpr(new VariableExpr("team"), "==", new LiteralExpr("red")),
        ExpressionParser.parse("team == " + new LiteralExpr("red")));
    // Numbers are written plain and read back as Double.
    assertEquals(new BinaryExpr(new VariableExpr("count"), ">=", new LiteralExpr(3.0)),
        ExpressionParser.parse("count >= " + new LiteralExpr(3)));
  }

  @Test
  void literalOnItsOwnCountsWhenTruthy() {
    assertFalse(ExpressionParser.parse("0").validate(Map.of()));
    assertTrue(ExpressionParser.parse("0 || \"x\"").validate(Map.of()));
  }
}
