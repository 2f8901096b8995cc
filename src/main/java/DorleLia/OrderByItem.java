package DorleLia;

/**
 * An ORDER BY item: an expression and its direction.
 */
public class OrderByItem
{
    private final Expression expression;
    private final boolean descending;

    public OrderByItem(Expression expression, boolean descending)
    {
        this.expression = expression;
        this.descending = descending;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public boolean isDescending()
    {
        return descending;
    }

    /**
     * The bare column name when the item is a column, else the expression's text.
     */
    public String getColumnName()
    {
        return expression instanceof ColumnReference ? ((ColumnReference) expression).getColumnName() : expression.toString();
    }

    @Override
    public String toString()
    {
        return expression + (descending ? " DESC" : "");
    }
}
