/*
 * Represents a DELETE as a table statement, whose SQL text is built from the table and the WHERE
 * text.
 */
package DorleLia;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteQuery extends TableStatement
{
    public DeleteQuery(ParameterList parameters, TableRef table)
    {
        // A DELETE sets no columns, so the column list stays empty.
        super(parameters, table, new ColumnList<ColumnValue>());
    }

    @Override
    public StatementType getStatementType()
    {
        return StatementType.DELETE;
    }

    @Override
    public String toString()
    {
        return "DELETE FROM " + getTable() + whereText();
    }
}
