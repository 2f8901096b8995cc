package DorleLia;

/**
 * What the rules of one compile share: the table metadata.
 */
public class QueryContext
{
    private final DataStore dataStore;

    public QueryContext(DataStore dataStore)
    {
        this.dataStore = dataStore;
    }

    public DataStore getDataStore()
    {
        return dataStore;
    }
}
