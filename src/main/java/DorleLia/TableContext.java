package DorleLia;

import java.util.TreeSet;

/**
 * The columns a query's WHERE compares under AND (names case-insensitive).
 */
public class TableContext
{
    private final TreeSet<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public void addFilters(Condition condition)
    {
        if (condition instanceof LogicalCondition && ((LogicalCondition)condition).getOperator() == LogicalOperator.And) {
            addFilters(((LogicalCondition)condition).getLeft());
            addFilters(((LogicalCondition)condition).getRight());
        } else if (condition instanceof Comparison) {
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
