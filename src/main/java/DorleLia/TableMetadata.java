package DorleLia;

import java.util.ArrayList;

/**
 * The columns of one table or operation, in schema order, with the table's attributes.
 */
public class TableMetadata
{
    private final ArrayList<ColumnMetadata> columns = new ArrayList<>();
    private final TableConfig config;

    public TableMetadata(String name)
    {
        this.config = new TableConfig(name);
    }

    public String getName()
    {
        return config.getName();
    }

    public TableConfig getConfig()
    {
        return config;
    }

    public void addColumn(ColumnMetadata column)
    {
        columns.add(column);
    }

    /**
     * The column of that name (case-insensitive); an unknown name is an error.
     */
    public ColumnMetadata getColumn(String name) throws QueryException
    {
        ColumnMetadata column = findColumn(name, null);
        if (column == null) {
            throw ErrorFactory.create(393217, "Column '{0}' does not exist in table '{1}'.", name, getName());
        }
        return column;
    }

    /**
     * The column of that name (case-insensitive), or dflt when there is none.
     */
    public ColumnMetadata findColumn(String name, ColumnMetadata dflt)
    {
        for (ColumnMetadata column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return dflt;
    }

    public ColumnMetadata[] getColumns()
    {
        return columns.toArray(new ColumnMetadata[0]);
    }

    public int size()
    {
        return columns.size();
    }
}
