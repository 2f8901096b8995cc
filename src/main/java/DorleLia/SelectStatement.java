/*
 * Holds the parsed parts of a SELECT. toString turns them back into SQL text, and getTable finds
 * the table a FROM with joins is rooted in.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT list [FROM source] [WHERE condition] [ORDER BY items] [LIMIT n].
 */
public class SelectStatement extends QueryStatement
{
    private Projection projection = new Projection();
    private RecordSource from;
    private List<OrderByItem> orderBy = new ArrayList<OrderByItem>();
    /**
     * Any negative value means no LIMIT; toString leaves the clause out.
     */
    private int limit = -1;

    public SelectStatement(ParameterList parameters)
    {
        super(parameters);
    }

    public Projection getProjection()
    {
        return projection;
    }

    public void setProjection(Projection projection)
    {
        this.projection = projection;
    }

    public RecordSource getFrom()
    {
        return from;
    }

    public void setFrom(RecordSource from)
    {
        this.from = from;
    }

    public List<OrderByItem> getOrderBy()
    {
        return orderBy;
    }

    /**
     * The LIMIT, or -1 when there is none.
     */
    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    @Override
    public TableRef getTable()
    {
        // Follows left branches of joins down to the leftmost source; with no FROM it returns
        // null.
        RecordSource source = from;
        while (source instanceof JoinSource) {
            source = ((JoinSource) source).getLeft();
        }
        return (TableRef) source;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("SELECT ").append(projection);
        if (from != null) {
            text.append(" FROM ").append(from);
        }
        text.append(whereText());
        if (!orderBy.isEmpty()) {
            // The first and last characters of the joined text are cut off, so only the items
            // themselves follow ORDER BY.
            String items = ValueList.join(orderBy);
            text.append(" ORDER BY ").append(items, 1, items.length() - 1);
        }
        return limit < 0 ? text.toString() : text.append(" LIMIT ").append(limit).toString();
    }
}
