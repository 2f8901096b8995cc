package DorleLia;

/**
 * left AND right, left OR right, or NOT left (right is null).
 */
public class LogicalCondition extends Condition
{
    private final LogicalOperator operator;
    private Condition left;
    private Condition right;

    public LogicalCondition(LogicalOperator operator, Condition left, Condition right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public LogicalOperator getOperator()
    {
        return operator;
    }

    public Condition getLeft()
    {
        return left;
    }

    public void setLeft(Condition left)
    {
        this.left = left;
    }

    public Condition getRight()
    {
        return right;
    }

    public void setRight(Condition right)
    {
        this.right = right;
    }

    /**
     * A child's text, in parentheses where it binds looser than this node (OR under AND or NOT,
     * AND under NOT).
     */
    private String part(Condition child)
    {
        LogicalOperator inner = child instanceof LogicalCondition ? ((LogicalCondition) child).operator : null;
        boolean looser = inner == LogicalOperator.Or && operator != LogicalOperator.Or
                || inner == LogicalOperator.And && operator == LogicalOperator.Not;
        return looser ? "(" + child + ")" : child.toString();
    }

    @Override
    public String toString()
    {
        if (operator == LogicalOperator.Not) {
            return "NOT " + part(left);
        }
        return part(left) + (operator == LogicalOperator.And ? " AND " : " OR ") + part(right);
    }
}
