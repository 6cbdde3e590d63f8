/*
 * Turns a condition string into an Expr tree in two passes: tokenize splits it with one regex,
 * then a recursive-descent parser walks the tokens through the shared cursor pos. Precedence runs
 * from || (lowest) over && to ! and comparisons, and parentheses restart at the top level. For
 * example, "a >= 1 && !b" becomes BinaryExpr(BinaryExpr(a, ">=", 1.0), "&&", UnaryExpr("!", b)).
 */
package de.galnono.util.expressions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {
  private final List<String> tokens;
  private int pos = 0;

  public ExpressionParser(List<String> tokens) { this.tokens = tokens; }

  public static Expr parse(String input) {
    List<String> tokens = tokenize(input);
    ExpressionParser parser = new ExpressionParser(tokens);
    Expr expr = parser.parseExpression();
    // Tokens left after a complete expression are an error, e.g. "a b", or "a < b < c" since
    // comparisons do not chain.
    if (parser.pos < tokens.size()) throw new RuntimeException("Unexpected token: " + tokens.get(parser.pos));
    return expr;
  }

  private static List<String> tokenize(String input){
    List<String> result = new ArrayList<>();
    // Two-character operators come before their one-character prefixes so "<=" is not split into
    // "<" and "=". Whitespace is absorbed by the \s* outside the capture group.
    String regex =
        "\\s*(" +
            "\\(|\\)" +
            "|&&|\\|\\||&|\\|" +
            "|==|!=|<=|>=|<|>" +
            "|!" +
            "|\"[^\"]*\"" +
            "|[a-zA-Z_][a-zA-Z0-9_]*" +
            "|-?[0-9]+\\.?[0-9]*" +
            ")\\s*";
    Matcher matcher = Pattern.compile(regex).matcher(input);
    int end = 0;
    while(matcher.find()) {
      // A gap between matches means characters no alternative accepts: in "a # b" the next match
      // starts after the "#". The check after the loop catches a trailing gap.
      if (matcher.start() != end) throw new RuntimeException("Unexpected character at position " + end);
      result.add(matcher.group(1));
      end = matcher.end();
    }
    if (end != input.length()) throw new RuntimeException("Unexpected character at position " + end);
    return result;
  }

  private Expr parseExpression() {
    List<Expr> parts = new ArrayList<>();
    parts.add(parseTerm());
    // A single "|" is accepted as an alias, and all operands of a chain are gathered into one
    // OrExpr instead of being nested.
    while (match("||", "|")) {
      parts.add(parseTerm());
    }
    if (parts.size() == 1) return parts.get(0);
    return new OrExpr(parts);
  }

  private Expr parseTerm() {
    Expr expr = parseFactor();
    while (match("&&", "&")) {
      // A single "&" is stored as "&&", and the chain nests to the left: "a && b && c" gives ((a
      // && b) && c).
      expr = new BinaryExpr(expr, "&&", parseFactor());
    }
    return expr;
  }

  private Expr parseFactor() {
    if (match("!")) {
      return new UnaryExpr("!", parseFactor());
    }
    if (match("(")) {
      Expr expr = parseExpression();
      consume(")");
      return expr;
    }

    Expr left = parseOperand();
    if (match("==","!=","<",">","<=",">=")) {
      String op = previous();
      Expr right = parseOperand();
      return new BinaryExpr(left, op, right);
    }
    return left;
  }

  private Expr parseOperand(){
    // Empty input reaches this point first and fails with "Unexpected end".
    if (pos >= tokens.size()) throw new RuntimeException("Unexpected end");
    String tok = tokens.get(pos++);
    // Numbers become Double literals, so "5" is stored as 5.0. Quoted strings lose their quotes,
    // and any identifier becomes a variable.
    if (tok.matches("-?[0-9]+\\.?[0-9]*")) return new LiteralExpr(Double.parseDouble(tok));
    if (tok.startsWith("\"") && tok.endsWith("\"")) return new LiteralExpr(tok.substring(1, tok.length() - 1));
    if (tok.matches("[a-zA-Z_][a-zA-Z0-9_]*")) return new VariableExpr(tok);
    throw new RuntimeException("Unexpected token: " + tok);
  }

  /**
   * Consumes the current token only when it equals one of the options, after which previous()
   * returns it.
   */
  private boolean match(String... options){
    if (pos < tokens.size()) {
      for (String o : options) {
        if (tokens.get(pos).equals(o)) {
          pos++;
          return true;
        }
      }
    }
    return false;
  }
  private void consume(String expected){
    if (!match(expected)) throw new RuntimeException("Expected '" + expected + "' at position " + pos);
  }
  private String previous(){
    return tokens.get(pos - 1);
  }
}

/**
 * Parser for expressions.
 * Supports operators: &&, ||, ==, !=, <, >, <=, >=, !
 * Supports operands: literals, variables
 */
