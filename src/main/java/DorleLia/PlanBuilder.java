package DorleLia;

/**
 * Makes the plan that answers a query on one table of the data store, keeping the rows the filter
 * holds for.
 */
abstract class PlanBuilder
{
    protected DataStore connection;
    protected TableRef table;
    protected Condition filter;

    public PlanBuilder on(DataStore connection, TableRef table, Condition filter)
    {
        this.connection = connection;
        this.table = table;
        this.filter = filter;
        return this;
    }

    public abstract QueryPlan createPlan() throws Exception;
}
