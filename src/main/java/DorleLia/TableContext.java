/*
 * Gathers the column names that the WHERE's comparisons name, walking down AND chains only; any
 * other kind of condition, such as an OR, adds nothing, and a comparison held in the unserved list
 * is skipped. hasColumn then tells whether a column is compared.
 */
package DorleLia;

import java.util.List;
import java.util.TreeSet;

/**
 * The columns a query's WHERE compares under AND (names case-insensitive), leaving out the
 * filters the API does not serve.
 */
public class TableContext
{
    private final TreeSet<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Object> unserved;

    public TableContext(List<Object> unserved)
    {
        this.unserved = unserved;
    }

    public void addFilters(Condition condition)
    {
        if (condition instanceof LogicalCondition && ((LogicalCondition)condition).getOperator() == LogicalOperator.And) {
            addFilters(((LogicalCondition)condition).getLeft());
            addFilters(((LogicalCondition)condition).getRight());
        } else if (condition instanceof Comparison && !unserved.contains(condition)) {
            // Both sides are looked at, so "a = b" records a and b, and "5 < qty" records qty.
            for (Expression side : new Expression[]{((Comparison)condition).getLeft(), ((Comparison)condition).getRight()}) {
                if (side instanceof ColumnReference) {
                    columns.add(((ColumnReference)side).getColumnName());
                }
            }
        }
    }

    public boolean hasColumn(String name)
    {
        return columns.contains(name);
    }
}
