package DorleLia;

import java.util.Map;
import java.util.TreeMap;

/**
 * The table-level other:* attributes of one table, read case-insensitively.
 */
public class TableConfig
{
    private final String name;
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public TableConfig(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The attribute's value, or null when the table has none.
     */
    public String getProperty(String name) throws QueryException
    {
        return properties.get(name);
    }

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }
}
