package DorleLia;

import java.util.Map;

/**
 * Fills the settings of a request on a table: the table's attributes from the schema, without
 * their "other:" prefix (Xpath, XPathForUpdate, xpathforbulkop, catalogObjectName ...), go into
 * the settings and the context's properties, where the writers read them.
 */
public class SettingsLoader
{
    public void load(RequestContext context, ConnectionInfo connection, Record settings) throws QueryException
    {
        Query query = (Query)context.getObject("query");
        if (query == null || query.isEmpty()) {
            return;
        }
        TableConfig config = ColumnUtils.loadTableConfig(connection, query.getStatement().getTableName(), true);
        for (Map.Entry<String, String> attribute : config.getProperties().entrySet()) {
            String name = attribute.getKey().replaceFirst("^other:", "");
            settings.set(name, attribute.getValue());
            context.getProperties().set(name, attribute.getValue());
        }
    }
}
