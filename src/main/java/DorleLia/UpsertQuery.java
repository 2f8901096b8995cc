package DorleLia;

/**
 * UPSERT INTO table (columns) VALUES (values): insert, or update the row with the same key; an
 * INSERT by its statement type.
 */
public class UpsertQuery extends InsertQuery
{
    public UpsertQuery(ParameterList parameters, TableRef table, ColumnList<ColumnValue> columns, SelectStatement select)
    {
        super(parameters, table, columns, select);
    }

    @Override
    protected String keyword()
    {
        return "UPSERT";
    }
}
