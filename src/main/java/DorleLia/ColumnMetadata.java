package DorleLia;

import java.util.Map;
import java.util.TreeMap;

public class ColumnMetadata
{
    private String name;
    private int index;
    private int dataType = java.sql.Types.VARCHAR;
    private boolean key;
    private boolean readOnly;
    private String tableName;
    private String tableAlias;
    private String columnAlias;
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ColumnMetadata()
    {
    }

    public ColumnMetadata(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    /**
     * A schema column: its java.sql.Types code, whether it is a key and whether it is read-only.
     */
    public ColumnMetadata(String name, int index, int dataType, boolean key, boolean readOnly)
    {
        this(name, index);
        this.dataType = dataType;
        this.key = key;
        this.readOnly = readOnly;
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

    /**
     * The java.sql.Types code of the column.
     */
    public int getDataType()
    {
        return dataType;
    }

    public boolean isKey()
    {
        return key;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * An attribute such as other:OutputName (case-insensitive), or null when the column has none.
     */
    public String getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    /**
     * Whether an IN list on this column may be sent to the table's bulk retrieve endpoint.
     */
    public boolean supportsBulkRetrieve()
    {
        return StringUtils.toBoolean(getProperty("other:supportsBulkRetrieve"), false);
    }

    public String getColumnName()
    {
        return name;
    }

    /**
     * The name the column has in a result (its alias), or null.
     */
    public String getColumnAlias()
    {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias)
    {
        this.columnAlias = columnAlias;
    }

    /**
     * The table a result column comes from, and the alias the statement gave it.
     */
    public String getTableName()
    {
        return tableName;
    }

    public String getTableAlias()
    {
        return tableAlias;
    }

    public void setTable(String tableName, String tableAlias)
    {
        this.tableName = tableName;
        this.tableAlias = tableAlias;
    }
}
