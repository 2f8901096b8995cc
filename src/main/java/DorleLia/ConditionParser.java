/*
 * Turns the tokenizer's stream into a condition tree by recursive descent: parseOr calls parseAnd,
 * which calls parseNot, which reaches parsePredicate and parseExpression, so OR binds loosest and
 * NOT tightest. Callers run parse() and then read getResult(). A parenthesis is first tried as a
 * nested condition, and the tokenizer is rewound to read it as an operand when that fails or a
 * comparison follows.
 */
package DorleLia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a condition (OR, AND, NOT, parentheses, comparisons, [NOT] LIKE, [NOT] IN (list),
 * IS [NOT] NULL, IS [NOT] DISTINCT FROM, EXISTS [(]SELECT ...[)]) and the operands in it: columns,
 * strings, numbers, NULL, TRUE, FALSE, ? and function calls.
 */
public class ConditionParser
{
    private final SqlTokenizer tokenizer;
    /**
     * Null until parse() has run.
     */
    private Condition result;

    public ConditionParser(SqlTokenizer tokenizer)
    {
        this.tokenizer = tokenizer;
    }

    public void parse() throws QueryException
    {
        result = parseOr();
    }

    public Condition getResult()
    {
        return result;
    }

    private Condition parseOr() throws QueryException
    {
        Condition condition = parseAnd();
        while (tokenizer.accept("OR")) {
            // Repeated ORs nest to the left, so a OR b OR c builds (a OR b) OR c.
            condition = new LogicalCondition(LogicalOperator.Or, condition, parseAnd());
        }
        return condition;
    }

    private Condition parseAnd() throws QueryException
    {
        Condition condition = parseNot();
        while (tokenizer.accept("AND")) {
            condition = new LogicalCondition(LogicalOperator.And, condition, parseNot());
        }
        return condition;
    }

    private Condition parseNot() throws QueryException
    {
        if (tokenizer.accept("NOT")) {
            // NOT recurses into parseNot, so NOT NOT x nests twice, and it binds tighter than AND:
            // in NOT a AND b only a is negated.
            return new LogicalCondition(LogicalOperator.Not, parseNot(), null);
        }
        if (tokenizer.accept("EXISTS")) {
            // the sub-select may stand without parentheses: WHERE EXISTS SELECT Id FROM X#TEMP
            boolean parenthesised = tokenizer.accept("(");
            // The sub-select is read from the same tokenizer at its current position; the closing
            // parenthesis is required only when an opening one was read.
            SelectStatement query = QueryParser.parseSelect(tokenizer);
            if (parenthesised) {
                tokenizer.expect(")");
            }
            return new ExistsCondition(query);
        }
        if (tokenizer.isNext("(")) {
            // A parenthesised condition, unless it turns out to be an operand such as (a) = 1.
            int mark = tokenizer.mark();
            tokenizer.next();
            try {
                Condition inner = parseOr();
                tokenizer.expect(")");
                // If a comparison operator follows the closing parenthesis, the parenthesised
                // condition was the left operand of a larger predicate, so it is not returned and
                // the tokens are read again.
                if (!isComparisonAhead()) {
                    return inner;
                }
            } catch (QueryException e) {
                // not a condition: read it again as an operand
            }
            // Rewinding to the mark undoes every token read in the attempt, so parsePredicate
            // starts again at the opening parenthesis, which parseExpression reads as a
            // parenthesised operand.
            tokenizer.reset(mark);
        }
        return parsePredicate();
    }

    private boolean isComparisonAhead()
    {
        // NOT is included because NOT LIKE and NOT IN also follow an operand.
        for (String text : new String[] { "=", "<>", "!=", "<", "<=", ">", ">=", "LIKE", "IN", "IS", "NOT" }) {
            if (tokenizer.isNext(text)) {
                return true;
            }
        }
        return false;
    }

    private Condition parsePredicate() throws QueryException
    {
        Expression left = parseExpression();
        String[] symbols = { "=", "<>", "!=", "<", "<=", ">", ">=" };
        // The two arrays run in parallel by index, so both <> and != give NOT_EQUAL.
        ComparisonType[] types = { ComparisonType.EQUAL, ComparisonType.NOT_EQUAL, ComparisonType.NOT_EQUAL,
                ComparisonType.SMALLER, ComparisonType.SMALLER_EQUAL, ComparisonType.BIGGER, ComparisonType.BIGGER_EQUAL };
        for (int i = 0; i < symbols.length; i++) {
            if (tokenizer.accept(symbols[i])) {
                return new Comparison(types[i], left, parseExpression());
            }
        }
        if (tokenizer.accept("IS")) {
            // After IS, an optional NOT must be followed by NULL or by DISTINCT FROM; anything
            // else fails at the expect calls.
            boolean not = tokenizer.accept("NOT");
            if (tokenizer.accept("NULL")) {
                return new Comparison(not ? ComparisonType.IS_NOT_NULL : ComparisonType.IS_NULL, left, null);
            }
            tokenizer.expect("DISTINCT");
            tokenizer.expect("FROM");
            return new Comparison(not ? ComparisonType.NOT_DISTINCT_FROM : ComparisonType.DISTINCT_FROM, left, parseExpression());
        }
        // A NOT here belongs to a following LIKE or IN, as in a NOT IN (1, 2).
        boolean not = tokenizer.accept("NOT");
        if (tokenizer.accept("LIKE")) {
            return new Comparison(not ? ComparisonType.NOT_LIKE : ComparisonType.LIKE, left, parseExpression());
        }
        if (tokenizer.accept("IN")) {
            tokenizer.expect("(");
            return new Comparison(not ? ComparisonType.NOT_IN : ComparisonType.IN, left, new ValueList(parseList()));
        }
        throw tokenizer.error(not ? "LIKE or IN" : "a comparison operator");
    }

    /**
     * Comma-separated operands up to the closing parenthesis (the opening one is already read).
     */
    private List<Expression> parseList() throws QueryException
    {
        List<Expression> items = new ArrayList<Expression>();
        // An immediate closing parenthesis gives an empty list, so a IN () yields an empty
        // ValueList; otherwise items are read until no comma follows, and the closing parenthesis
        // is then required.
        if (!tokenizer.accept(")")) {
            do {
                items.add(parseExpression());
            } while (tokenizer.accept(","));
            tokenizer.expect(")");
        }
        return items;
    }

    /**
     * An operand: a literal, ?, a (qualified) column, a function call or a parenthesised operand.
     */
    public Expression parseExpression() throws QueryException
    {
        SqlTokenizer.Token token = tokenizer.peek();
        if (token.type == SqlTokenizer.STRING) {
            tokenizer.next();
            return new LiteralExpression(token.text);
        }
        // A minus directly before a number token is folded into the literal: - 5 becomes the
        // BigDecimal -5, not an operator applied to 5.
        if (token.type == SqlTokenizer.NUMBER || tokenizer.isNext("-") && tokenizer.peek(1).type == SqlTokenizer.NUMBER) {
            String sign = tokenizer.accept("-") ? "-" : "";
            try {
                return new LiteralExpression(new BigDecimal(sign + tokenizer.next().text));
            } catch (NumberFormatException e) {
                throw ErrorFactory.create(1064, "Syntax error at position {0}: '{1}' is not a number.", token.position, token.text);
            }
        }
        if (token.type == SqlTokenizer.PARAMETER) {
            tokenizer.next();
            // The index is one past the parameters already on the tokenizer, so the first ? read
            // gets 1 and the next gets 2.
            Parameter parameter = new Parameter(tokenizer.getParameters().size() + 1);
            tokenizer.getParameters().add(parameter);
            return new ParameterExpression(parameter);
        }
        if (tokenizer.accept("(")) {
            Expression inner = parseExpression();
            tokenizer.expect(")");
            return inner;
        }
        // The keywords NULL, TRUE and FALSE become literals holding null, Boolean.TRUE and
        // Boolean.FALSE; they are tried before the column-name branch.
        for (Object[] constant : new Object[][] { { "NULL", null }, { "TRUE", Boolean.TRUE }, { "FALSE", Boolean.FALSE } }) {
            if (tokenizer.accept((String) constant[0])) {
                return new LiteralExpression(constant[1]);
            }
        }
        // A word followed by an opening parenthesis is a function call; a call such as COUNT(*)
        // gets one ColumnReference with a null qualifier and the name * as its argument.
        if (token.type == SqlTokenizer.WORD && tokenizer.isNext(1, "(")) {
            tokenizer.next();
            tokenizer.next();
            List<Expression> arguments = new ArrayList<Expression>();
            if (tokenizer.accept("*")) {
                arguments.add(new ColumnReference(null, "*"));
                tokenizer.expect(")");
            } else {
                arguments = parseList();
            }
            return new FunctionCall(token.text, arguments);
        }
        String name = tokenizer.expectName();
        String qualifier = null;
        // Dots join names into the qualifier: a.b.c gives qualifier a.b and name c; a following .*
        // is left unread, so t.* returns column t.
        while (tokenizer.isNext(".") && !tokenizer.isNext(1, "*")) {
            tokenizer.next();
            qualifier = qualifier == null ? name : qualifier + "." + name;
            name = tokenizer.expectName();
        }
        return new ColumnReference(qualifier, name);
    }
}
