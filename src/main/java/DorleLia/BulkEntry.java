package DorleLia;

/**
 * One column value of a row sent in a bulk request body.
 */
public class BulkEntry
{
    public String value;
    public ColumnMetadata column;

    public String getValue()
    {
        return value;
    }

    public ColumnMetadata getColumn()
    {
        return column;
    }

    public void setColumn(ColumnMetadata column)
    {
        this.column = column;
    }
}
