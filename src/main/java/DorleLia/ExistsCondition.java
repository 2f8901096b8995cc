/*
 * Wraps a sub-select as an EXISTS condition. getCondition gives the bare sub-select text, while
 * toString adds the EXISTS keyword and the parentheses.
 */
package DorleLia;

/**
 * EXISTS (sub-select).
 */
public class ExistsCondition extends Condition
{
    private final SelectStatement query;

    public ExistsCondition(SelectStatement query)
    {
        this.query = query;
    }

    public SelectStatement getQuery()
    {
        return query;
    }

    /**
     * The text of the sub-select.
     */
    @Override
    public String getCondition()
    {
        return query.toString();
    }

    @Override
    public String toString()
    {
        return "EXISTS (" + query + ")";
    }
}
