package DorleLia;

import java.util.ArrayList;
import java.util.Map;

/**
 * Decides whether a SELECT on a child table must go through its parent table: the parent's rows
 * are read first and the child is queried once per parent row with the key filled in.
 */
public abstract class ForeignKeyProvider
{
    protected Map<String, String> properties;
    protected TableContext filters;
    protected boolean selectFound;
    private ForeignKey parentKey;

    public ForeignKeyProvider(Connection conn, TableContext c)
    {
        this.properties = conn.getProperties();
        this.filters = c;
    }

    /**
     * For a SELECT, takes its WHERE columns and finds the parent join (see getParentKey).
     */
    public void visit(SqlStatement stmt) throws QueryException
    {
        if (!selectFound) {
            return;
        }
        filters.addFilters(stmt.getWhere());
        ArrayList<ForeignKey> keys = foreignKeysFor(stmt.getTableName());
        parentKey = keys.isEmpty() ? null : keys.get(0);
    }

    /**
     * The parent tables the table must be joined to; empty for none.
     */
    public abstract ArrayList<ForeignKey> foreignKeysFor(String tableName) throws QueryException;

    /**
     * The key leading to the parent table of the visited SELECT, or null when it is queried
     * directly.
     */
    public ForeignKey getParentKey()
    {
        return parentKey;
    }

    /**
     * The visited SELECT for one parent row: its WHERE AND-ed with key column = parentValue; its
     * parameters keep their values.
     */
    public SqlStatement childStatement(SqlStatement stmt, String parentValue) throws QueryException
    {
        Object[] values = new Object[stmt.getParameters().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = stmt.getParameters().get(i).getValue();
        }
        SqlStatement child = QueryParser.parse(stmt.toString(), values);
        Condition key = new Comparison(ComparisonType.EQUAL, new ColumnReference(null, parentKey.getColumn()), new LiteralExpression(parentValue));
        child.setWhere(child.getWhere() == null ? key : new LogicalCondition(LogicalOperator.And, child.getWhere(), key));
        return child;
    }
}
