package DorleLia;

import java.util.Vector;

/**
 * Reads the rows of the engine's table list (one row per table of the data store: its name and
 * column count) and keeps those the filter is TRUE for.
 */
public class RowCollector
{
    public static Vector<Object[]> collect(DataStore store, TableRef table, Condition filter) throws Exception
    {
        if (!ResultColumns.TABLES.equalsIgnoreCase(table.getTableName())) {
            throw ErrorFactory.create(1146, "Table '{0}' doesn't exist.", table.getTableName());
        }
        ColumnMetadata[] columns = ResultColumns.create(true);
        Vector<Object[]> rows = new Vector<Object[]>();
        for (String name : store.getTableNames()) {
            Object[] row = { name, store.getColumns(null, null, name).length };
            if (RowEvaluator.matches(filter, column -> row[indexOf(columns, column)])) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static int indexOf(ColumnMetadata[] columns, ColumnReference column) throws QueryException
    {
        for (ColumnMetadata candidate : columns) {
            if (candidate.getName().equalsIgnoreCase(column.getColumnName())) {
                return candidate.getIndex();
            }
        }
        throw ErrorFactory.create(1054, "Unknown column '{0}'.", column.getName());
    }
}
