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

    /**
     * Whether the statement's rows come from a #TEMP table, so that it is sent as bulk requests.
     */
    public static boolean supportsBulk(SqlStatement statement)
    {
        SelectStatement source = statement instanceof InsertQuery ? ((InsertQuery)statement).getSelect()
                : statement.getWhere() instanceof ExistsCondition ? ((ExistsCondition)statement.getWhere()).getQuery() : null;
        return source != null && StringUtils.endsWith(source.getTableName(), "#TEMP", true);
    }

    /**
     * Whether the UPDATE may set the key column: its rows come from a #TEMP table, whose key values
     * name the rows to change.
     */
    public static boolean allowsKeyUpdate(UpdateQuery update)
    {
        return supportsBulk(update);
    }
}
