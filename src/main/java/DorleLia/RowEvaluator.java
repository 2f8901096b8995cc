/*
 * The entry point is matches, which RowCollector and RowSelector call with a Row callback. test
 * walks AND/OR/NOT trees and hands each leaf Comparison to compare. compare reads its operand
 * values through value, which asks the callback for columns and recurses into function arguments.
 * compare handles IS NULL, IN, DISTINCT FROM and LIKE itself and sends every other operator to the
 * shared ValueComparator, whose null answer is passed on as unknown.
 */
package DorleLia;

import java.util.regex.Pattern;

/**
 * Evaluates conditions and expressions of the syntax tree on one row, with SQL's three-valued
 * logic: a condition gives TRUE, FALSE or null (unknown); a row is kept only on TRUE. Select-list
 * function calls are evaluated here through the SqlFunction of that name.
 */
public class RowEvaluator
{
    /**
     * The values of one row, found by column.
     */
    public interface Row
    {
        /**
         * The callback may throw; the exception leaves matches and test unchanged.
         */
        Object get(ColumnReference column) throws Exception;
    }

    private static final ValueComparator COMPARATOR = new ValueComparator();

    public static boolean matches(Condition condition, Row row) throws Exception
    {
        // A null condition, meaning no WHERE, keeps every row; an unknown (null) result drops the
        // row just as FALSE does.
        return condition == null || Boolean.TRUE.equals(test(condition, row));
    }

    public static Boolean test(Condition condition, Row row) throws Exception
    {
        if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            Boolean left = test(logical.getLeft(), row);
            if (logical.getOperator() == LogicalOperator.Not) {
                // NOT of unknown stays unknown.
                return left == null ? null : !left;
            }
            // decides is the value that settles the operator from one side: FALSE for AND, TRUE
            // for any other binary operator. When the left side already gives it, the right side
            // is never evaluated, so its errors are not raised.
            Boolean decides = logical.getOperator() == LogicalOperator.And ? Boolean.FALSE : Boolean.TRUE;
            if (decides.equals(left)) {
                return decides;
            }
            Boolean right = test(logical.getRight(), row);
            if (decides.equals(right)) {
                return decides;
            }
            // Neither side settled it: an unknown side makes the whole unknown. For example, AND
            // with TRUE and null gives null, while TRUE and TRUE gives TRUE.
            return left == null || right == null ? null : !decides;
        }
        if (condition instanceof Comparison) {
            return compare((Comparison) condition, row);
        }
        // Only LogicalCondition and Comparison can be evaluated; anything else is error 0.
        throw ErrorFactory.create(0, "The condition {0} cannot be evaluated on a row.", condition);
    }

    private static Boolean compare(Comparison comparison, Row row) throws Exception
    {
        ComparisonType op = comparison.getOperator();
        Object left = value(comparison.getLeft(), row);
        switch (op) {
            case IS_NULL:
                // IS NULL and IS NOT NULL never give unknown and never read the right side.
                return left == null;
            case IS_NOT_NULL:
                return left != null;
            case IN:
            case NOT_IN:
                // The first TRUE equality ends the scan. A null equality makes the result unknown
                // unless a later item matches, so 3 IN (1, NULL) is null while 3 IN (NULL, 3) is
                // TRUE.
                Boolean found = Boolean.FALSE;
                for (Expression item : ((ValueList) comparison.getRight()).getItems()) {
                    Boolean equal = COMPARATOR.compare(left, value(item, row), ComparisonType.EQUAL);
                    if (Boolean.TRUE.equals(equal)) {
                        found = Boolean.TRUE;
                        break;
                    }
                    if (equal == null) {
                        found = null;
                    }
                }
                // For IN this returns found; for NOT IN it returns its inverse, with unknown
                // staying unknown.
                return found == null ? null : found == (op == ComparisonType.IN);
            default:
                break;
        }
        Object right = value(comparison.getRight(), row);
        switch (op) {
            case DISTINCT_FROM:
            case NOT_DISTINCT_FROM:
                // Nulls count as ordinary values here, so two nulls are not distinct. A non-null
                // pair is distinct unless the comparator answers TRUE for equality.
                boolean distinct = left == null || right == null ? left != right
                        : !Boolean.TRUE.equals(COMPARATOR.compare(left, right, ComparisonType.EQUAL));
                return distinct == (op == ComparisonType.DISTINCT_FROM);
            case LIKE:
            case NOT_LIKE:
                if (left == null || right == null) {
                    return null;
                }
                // The whole left text must match, not just a part of it.
                boolean like = likePattern(right.toString()).matcher(ValueConverter.asString(left, null)).matches();
                return like == (op == ComparisonType.LIKE);
            default:
                return COMPARATOR.compare(left, right, op);
        }
    }

    /**
     * LIKE's pattern as a regular expression: % any text, _ one character.
     */
    private static Pattern likePattern(String like)
    {
        StringBuilder regex = new StringBuilder();
        // The lookarounds split before and after every % and _, so each wildcard becomes its own
        // part and all other text is quoted literally. For example, a_b% becomes a, _, b, % and
        // turns into a quoted a, then ., then a quoted b, then .*. DOTALL lets both wildcards
        // match line breaks.
        for (String part : like.split("(?=[%_])|(?<=[%_])")) {
            regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /**
     * The value of an expression on the row: a column's value, a constant, a bound parameter, or a
     * function called on its arguments' values.
     */
    public static Object value(Expression expression, Row row) throws Exception
    {
        if (expression instanceof ColumnReference) {
            return row.get((ColumnReference) expression);
        }
        if (expression instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) expression;
            Object[] arguments = new Object[call.getArguments().size()];
            for (int i = 0; i < arguments.length; i++) {
                // Arguments are evaluated left to right before the function is called, and null
                // arguments are passed on as null.
                arguments[i] = value(call.getArguments().get(i), row);
            }
            return SqlFunction.call(call.getName(), arguments);
        }
        // Any other expression, such as a literal or a parameter, is evaluated without the row.
        return expression.evaluate().getObject();
    }
}
