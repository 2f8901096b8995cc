package DorleLia;

import java.util.Map;
import java.util.TreeMap;

/**
 * What the query planner sees of a connection: its properties (names case-insensitive) and,
 * through its session, the schema.
 */
public class Connection
{
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Connection(Map<String, String> properties)
    {
        this.properties.putAll(properties);
    }

    public String getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public Session getSession()
    {
        return new Session();
    }

    /**
     * The connection's session; it reaches the data provider.
     */
    public static class Session
    {
        public DataProvider getProvider()
        {
            return new DataProvider();
        }
    }

    /**
     * The provider of the Square tables; its metadata is the schema.
     */
    public static class DataProvider
    {
        public SchemaMetadata getMetadata() throws QueryException
        {
            return SchemaMetadata.getInstance();
        }
    }
}
