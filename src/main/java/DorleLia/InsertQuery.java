/*
 * Holds an INSERT as a table statement with column values and an optional SELECT, and rebuilds its
 * SQL text from them. keyword() is the one piece a subclass can override.
 */
package DorleLia;

/**
 * INSERT INTO table (columns) VALUES (values), or INSERT INTO table [(columns)] SELECT ....
 */
public class InsertQuery extends TableStatement
{
    private final SelectStatement select;

    public InsertQuery(ParameterList parameters, TableRef table, ColumnList<ColumnValue> columns, SelectStatement select)
    {
        super(parameters, table, columns);
        this.select = select;
    }

    @Override
    public StatementType getStatementType()
    {
        return StatementType.INSERT;
    }

    /**
     * The SELECT that gives the rows, or null for VALUES.
     */
    public SelectStatement getSelect()
    {
        return select;
    }

    protected String keyword()
    {
        return "INSERT";
    }

    @Override
    public String toString()
    {
        // Names and values are collected in the same pass so their order matches. A separator is
        // added only when the builder already holds text.
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (ColumnValue column : getColumns()) {
            names.append(names.length() > 0 ? ", " : "").append(SqlTokenizer.quoteIdentifier(column.getName()));
            values.append(values.length() > 0 ? ", " : "").append(column.getValue());
        }
        // With no columns, the parenthesized name list is left out entirely.
        String text = keyword() + " INTO " + getTable() + (getColumns().isEmpty() ? "" : " (" + names + ")");
        // When a SELECT is set, the collected values are not used.
        return text + (select != null ? " " + select : " VALUES (" + values + ")");
    }
}
