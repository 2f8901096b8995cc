/*
 * Holds one table reference, its name with an optional schema, catalog and alias, and prints it
 * back as SQL text.
 */
package DorleLia;

/**
 * A table of a FROM (or the target of INSERT, UPDATE, DELETE): [catalog.][schema.]name [alias].
 */
public class TableRef extends RecordSource
{
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String alias;

    public TableRef(String catalog, String schema, String tableName, String alias)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.alias = alias;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getAlias()
    {
        return alias;
    }

    @Override
    public String toString()
    {
        // The text is built from the inside out, with each part quoted by quoteIdentifier; a null
        // part is left out, so a catalog without a schema gives "catalog.name".
        String name = SqlTokenizer.quoteIdentifier(tableName);
        if (schema != null) {
            name = SqlTokenizer.quoteIdentifier(schema) + "." + name;
        }
        if (catalog != null) {
            name = SqlTokenizer.quoteIdentifier(catalog) + "." + name;
        }
        return alias == null ? name : name + " " + SqlTokenizer.quoteIdentifier(alias);
    }
}
