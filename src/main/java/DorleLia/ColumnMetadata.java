package DorleLia;

public class ColumnMetadata
{
    private String name;
    private int index;

    public ColumnMetadata()
    {
    }

    public ColumnMetadata(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The column's position in its table.
     */
    public int getIndex()
    {
        return index;
    }
}
