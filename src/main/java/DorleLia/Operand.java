package DorleLia;

import java.util.List;

/**
 * One side of an accepted comparison: the column, or the value(s) compared with it.
 */
public class Operand
{
    public ColumnMetadata column;
    public List<String> values;

    public Operand(ColumnMetadata column, List<String> values)
    {
        this.column = column;
        this.values = values;
    }

    public ColumnMetadata getColumn()
    {
        return column;
    }

    /**
     * The first value, or null when there is none.
     */
    public String getValue()
    {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> getValues()
    {
        return values;
    }
}
