package DorleLia;

/**
 * An item of a select list: an expression with an optional alias.
 */
public class ColumnSource
{
    private final Expression expression;
    private String alias;

    public ColumnSource(Expression expression, String alias)
    {
        this.expression = expression;
        this.alias = alias;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * The item's output name: the alias, else the column name, else the expression's text.
     */
    public String getName()
    {
        if (alias != null) {
            return alias;
        }
        return expression instanceof ColumnReference ? ((ColumnReference) expression).getColumnName() : expression.toString();
    }

    @Override
    public String toString()
    {
        return alias == null ? expression.toString() : expression + " AS " + SqlTokenizer.quoteIdentifier(alias);
    }
}
