/*
 * Holds column metadata and an already collected row vector for the QueryPlan interface;
 * getColumns and getRows hand back the very array and vector given to the constructor, not copies.
 */
package DorleLia;

import java.util.Vector;

/**
 * A result whose rows are all collected already.
 */
public class SimpleQueryPlan extends QueryPlan
{
    private final DataStore store;
    private final ColumnMetadata[] columns;
    private final Vector<Object[]> rows;

    public SimpleQueryPlan(DataStore store, ColumnMetadata[] columns, Vector<Object[]> rows)
    {
        this.store = store;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public ColumnMetadata[] getColumns()
    {
        return columns;
    }

    @Override
    public Vector<Object[]> getRows()
    {
        return rows;
    }
}
