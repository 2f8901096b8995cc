package DorleLia;

import java.util.Hashtable;

/**
 * The column metadata of the tables known to the engine, by table name (case-insensitive).
 */
public class DataStore
{
    private final Hashtable<String, ColumnMetadata[]> tables = new Hashtable<String, ColumnMetadata[]>();
    private final java.util.List<String> tableNames = new java.util.ArrayList<String>();

    public void addTable(String tableName, ColumnMetadata[] columns)
    {
        if (tables.put(tableName.toLowerCase(), columns) == null) {
            tableNames.add(tableName);
        }
    }

    public boolean hasTable(String tableName)
    {
        return tables.containsKey(tableName.toLowerCase());
    }

    /**
     * The table's columns; an unknown table is an error. Catalog and schema are not part of the
     * lookup, since the engine has one of each.
     */
    public ColumnMetadata[] getColumns(String catalog, String schema, String tableName) throws QueryException
    {
        ColumnMetadata[] columns = tables.get(tableName.toLowerCase());
        if (columns == null) {
            throw ErrorFactory.create(1146, "Table '{0}' doesn't exist.", tableName);
        }
        return columns;
    }

    /**
     * The tables' names as first added, in that order.
     */
    public java.util.List<String> getTableNames()
    {
        return tableNames;
    }
}
