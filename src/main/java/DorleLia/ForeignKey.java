package DorleLia;

/**
 * A child table's column that refers to its parent table's column, e.g. LocationId to Locations.Id.
 */
public class ForeignKey
{
    private final String column;
    private final String parentTable;
    private final String parentColumn;

    public ForeignKey(String column, String parentTable, String parentColumn)
    {
        this.column = column;
        this.parentTable = parentTable;
        this.parentColumn = parentColumn;
    }

    public String getColumn()
    {
        return column;
    }

    public String getParentTable()
    {
        return parentTable;
    }

    public String getParentColumn()
    {
        return parentColumn;
    }
}
