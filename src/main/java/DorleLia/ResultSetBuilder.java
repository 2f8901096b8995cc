/*
 * Builds a simple query plan from the inherited store, table and filter: matching rows are
 * collected up front and paired with result column metadata.
 */
package DorleLia;

import java.util.Vector;

final class ResultSetBuilder extends PlanBuilder {
    public QueryPlan createPlan() throws Exception {
        ColumnMetadata[] columns = ResultColumns.create(false);
        Vector rows = RowCollector.collect(super.store, super.table, super.filter);
        return new SimpleQueryPlan(super.store, columns, rows);
    }
}
