/*
 * Holds an operation's name and its columns in the order addColumn receives them; getColumn
 * indexes that order from zero.
 */
package DorleLia;

import java.util.ArrayList;

/**
 * The columns of a named operation (stored procedure), in schema order.
 */
public class OperationMetadata
{
    private final String name;
    /**
     * Duplicates are kept, and getColumns returns a new array, so changing that array leaves this
     * list as it is.
     */
    private final ArrayList<OperationColumn> columns = new ArrayList<>();

    public OperationMetadata(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void addColumn(OperationColumn column)
    {
        columns.add(column);
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public OperationColumn getColumn(int index)
    {
        return columns.get(index);
    }

    public OperationColumn[] getColumns()
    {
        return columns.toArray(new OperationColumn[0]);
    }
}
