package DorleLia;

/**
 * Checks on the shape of a statement.
 */
public class CatalogChecks
{
    /**
     * Whether the statement takes its rows from a table through a sub-select (INSERT ... SELECT,
     * or WHERE EXISTS (SELECT ...)) rather than from literal values.
     */
    public static boolean isTableStatement(SqlStatement statement)
    {
        return (statement instanceof InsertQuery && ((InsertQuery)statement).getSelect() != null) || statement.getWhere() instanceof ExistsCondition;
    }
}
