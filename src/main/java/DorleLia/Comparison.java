/*
 * Holds one predicate node: an operator with a left operand and an optional right operand, both
 * replaceable through setters so rewrites can swap operands in place; toString renders the node
 * back to SQL text through operatorText.
 */
package DorleLia;

/**
 * A predicate on one or two operands: = <> < <= > >=, [NOT] LIKE, [NOT] IN (right is a
 * ValueList), IS [NOT] NULL (right is null) and IS [NOT] DISTINCT FROM.
 */
public class Comparison extends Condition
{
    private final ComparisonType operator;
    private Expression left;
    private Expression right;

    public Comparison(ComparisonType operator, Expression left, Expression right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public ComparisonType getOperator()
    {
        return operator;
    }

    public Expression getLeft()
    {
        return left;
    }

    public void setLeft(Expression left)
    {
        this.left = left;
    }

    public Expression getRight()
    {
        return right;
    }

    public void setRight(Expression right)
    {
        this.right = right;
    }

    /**
     * The operator's SQL text.
     */
    public static String operatorText(ComparisonType operator)
    {
        // LIKE and IN have no case of their own and reach the default, whose enum name is already
        // their SQL text.
        switch (operator) {
            case EQUAL: return "=";
            case NOT_EQUAL: return "<>";
            case SMALLER: return "<";
            case SMALLER_EQUAL: return "<=";
            case BIGGER: return ">";
            case BIGGER_EQUAL: return ">=";
            case NOT_LIKE: return "NOT LIKE";
            case NOT_IN: return "NOT IN";
            case IS_NULL: return "IS NULL";
            case IS_NOT_NULL: return "IS NOT NULL";
            case DISTINCT_FROM: return "IS DISTINCT FROM";
            case NOT_DISTINCT_FROM: return "IS NOT DISTINCT FROM";
            default: return operator.name();
        }
    }

    @Override
    public String toString()
    {
        // Unary operators keep right null, so IS_NULL on column x prints as x IS NULL with no
        // trailing space or operand.
        return left + " " + operatorText(operator) + (right == null ? "" : " " + right);
    }
}
