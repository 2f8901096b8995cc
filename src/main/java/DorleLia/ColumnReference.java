package DorleLia;

/**
 * A column, with the qualifier (table or alias, possibly schema-qualified) it was written with.
 */
public class ColumnReference extends Expression
{
    private final String qualifier;
    private final String columnName;

    public ColumnReference(String qualifier, String columnName)
    {
        this.qualifier = qualifier;
        this.columnName = columnName;
    }

    public String getQualifier()
    {
        return qualifier;
    }

    /**
     * The bare column name.
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * The name as written, qualifier included, so a.x and b.x are different names.
     */
    public String getName()
    {
        return qualifier == null ? columnName : qualifier + "." + columnName;
    }

    @Override
    public String toString()
    {
        String column = columnName.equals("*") ? columnName : SqlTokenizer.quoteIdentifier(columnName);
        return qualifier == null ? column : qualifier + "." + column;
    }
}
