package DorleLia;

/**
 * UPSERT INTO table (columns) VALUES (values): insert, or update the row with the same key.
 */
public class UpsertQuery extends InsertQuery
{
    public UpsertQuery(ParameterList parameters, TableRef table, ColumnList<ColumnValue> columns, SelectStatement select)
    {
        super(parameters, table, columns, select);
    }

    @Override
    public StatementType getStatementType()
    {
        return StatementType.OTHER;
    }

    @Override
    protected String keyword()
    {
        return "UPSERT";
    }
}
