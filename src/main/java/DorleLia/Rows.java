package DorleLia;

import java.util.List;

/**
 * The result of a statement: named columns over a list of Records, read with a cursor. Column
 * positions start at 1.
 */
public class Rows implements ResultSetInfo
{
    private final String[] columnNames;
    private final List<Record> records;
    private int position = -1;

    public Rows(String[] columnNames, List<Record> records)
    {
        this.columnNames = columnNames;
        this.records = records;
    }

    public boolean next()
    {
        return ++position < records.size();
    }

    public String[] getColumnNames()
    {
        return columnNames;
    }

    /**
     * The position of the column (case ignored), or 0 when there is none.
     */
    public int findColumn(String name)
    {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The value of the column at that position in the current row.
     */
    public String getString(int column)
    {
        return records.get(position).get(columnNames[column - 1]);
    }

    public List<Record> getRecords()
    {
        return records;
    }

    @Override
    public ColumnMetadata[] getColumns()
    {
        ColumnMetadata[] columns = new ColumnMetadata[columnNames.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnMetadata(columnNames[i], i);
        }
        return columns;
    }
}
