package DorleLia;

/**
 * Makes the plan that answers a query on one table of the data store, keeping the rows the filter
 * holds for.
 */
abstract class PlanBuilder
{
    protected DataStore store;
    protected TableRef table;
    protected Condition filter;

    public PlanBuilder on(DataStore store, TableRef table, Condition filter)
    {
        this.store = store;
        this.table = table;
        this.filter = filter;
        return this;
    }

    public abstract QueryPlan createPlan() throws Exception;
}
