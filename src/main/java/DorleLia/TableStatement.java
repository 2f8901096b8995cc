package DorleLia;

/**
 * Base of INSERT, UPDATE and DELETE: the target table and the columns given values.
 */
public abstract class TableStatement extends SqlStatement
{
    private final TableRef table;
    private final ColumnList<ColumnValue> columns;

    protected TableStatement(ParameterList parameters, TableRef table, ColumnList<ColumnValue> columns)
    {
        super(parameters);
        this.table = table;
        this.columns = columns;
    }

    @Override
    public TableRef getTable()
    {
        return table;
    }

    @Override
    public ColumnList<ColumnValue> getColumns()
    {
        return columns;
    }
}
