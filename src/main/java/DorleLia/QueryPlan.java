package DorleLia;

import java.util.Vector;

/**
 * A planned result: its columns and its rows (one value array per row).
 */
public abstract class QueryPlan implements ResultSetInfo
{
    public abstract Vector<Object[]> getRows();
}
