/*
 * Keeps an UPDATE statement's table and assignments through TableStatement and prints the
 * statement as SQL.
 */
package DorleLia;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateQuery extends TableStatement
{
    public UpdateQuery(ParameterList parameters, TableRef table, ColumnList<ColumnValue> columns)
    {
        super(parameters, table, columns);
    }

    @Override
    public StatementType getStatementType()
    {
        return StatementType.UPDATE;
    }

    @Override
    public String toString()
    {
        String list = ValueList.join(getColumns());
        // join puts the assignments in parentheses, and the substring strips the first and last
        // characters that join adds.
        return "UPDATE " + getTable() + " SET " + list.substring(1, list.length() - 1) + whereText();
    }
}
