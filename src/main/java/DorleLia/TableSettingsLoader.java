package DorleLia;

import java.util.Hashtable;

/**
 * Finds the settings of the table a query reads.
 */
public class TableSettingsLoader
{
    /**
     * The TableConfig of the table named by the property query:table among the definitions (keys
     * lower-case). An unknown table is an error when required, else gives null.
     */
    public static TableConfig load(Connection props, Hashtable<String, TableMetadata> tableDefinitions, boolean required) throws QueryException
    {
        TableMetadata table = tableDefinitions.get(StringUtils.defaultIfEmpty(StringUtils.toLowerCase(props.getProperty("query:table")), ""));
        if (table == null && required) {
            throw ErrorFactory.create(393217, "Table '{0}' does not exist.", props.getProperty("query:table"));
        }
        return table == null ? null : table.getConfig();
    }
}
