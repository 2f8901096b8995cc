package DorleLia;

import java.util.Map;
import java.util.TreeMap;

/**
 * One connection to the Square API: its properties (names case-insensitive, such as BaseURL,
 * OAuthAccessToken, LocationId, BatchSize, PageSize), its #TEMP tables and statement runner, and an
 * optional tracer whose hooks are called around each statement.
 */
public class ConnectionInfo
{
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final TableAccess tableAccess = new TableAccess(this);
    private QueryTracer tracer;

    public ConnectionInfo(Map<String, String> properties)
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

    public TableAccess getTableAccess()
    {
        return tableAccess;
    }

    public QueryTracer getTracer()
    {
        return tracer;
    }

    public void setTracer(QueryTracer tracer)
    {
        this.tracer = tracer;
    }
}
