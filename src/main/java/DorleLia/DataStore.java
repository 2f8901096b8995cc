package DorleLia;

import java.util.Hashtable;

/**
 * The column metadata of the tables known to the engine, by table name (case-insensitive).
 */
public class DataStore
{
    private final Hashtable<String, ColumnMetadata[]> tables = new Hashtable<String, ColumnMetadata[]>();

    public void addTable(String tableName, ColumnMetadata[] columns)
    {
        tables.put(tableName.toLowerCase(), columns);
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
}
