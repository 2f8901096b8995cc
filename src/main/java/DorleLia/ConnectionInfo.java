package DorleLia;

import java.util.Map;

/**
 * One connection to the Square API: its properties (names case-insensitive, such as BaseURL,
 * OAuthAccessToken, LocationId, BatchSize, PageSize) and schema as the planner sees them, its
 * #TEMP tables and statement runner, and an optional tracer whose hooks are called around each
 * statement.
 */
public class ConnectionInfo extends Connection
{
    private final TableAccess tableAccess = new TableAccess(this);
    private QueryTracer tracer;

    public ConnectionInfo(Map<String, String> properties)
    {
        super(properties);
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
