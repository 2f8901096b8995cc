package DorleLia;

/**
 * The fixed columns of the engine's table list (the table sys_tables): TableName and, when asked
 * for, ColumnCount.
 */
public class ResultColumns
{
    public static final String TABLES = "sys_tables";

    public static ColumnMetadata[] create(boolean withColumnCount)
    {
        ColumnMetadata[] columns = new ColumnMetadata[withColumnCount ? 2 : 1];
        columns[0] = new ColumnMetadata("TableName", 0, java.sql.Types.VARCHAR, true, true);
        if (withColumnCount) {
            columns[1] = new ColumnMetadata("ColumnCount", 1, java.sql.Types.INTEGER, false, true);
        }
        for (ColumnMetadata column : columns) {
            column.setTable(TABLES, null);
        }
        return columns;
    }
}
