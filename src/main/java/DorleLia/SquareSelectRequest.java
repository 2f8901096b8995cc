package DorleLia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * SELECT on a Square table. ApiQueryRestrictions decides which WHERE filters the API serves and
 * the QueryBuilder turns them into the request; a child table queried without its parent's key is
 * read once per parent row (LocationForeignKeys). The answer's records are mapped to the table's
 * columns through the schema (OutputName, else xpath, else the column name; an aggregate column
 * gets the JSON at its other:aggregate path), the WHERE filters and ORDER BY items the API did not
 * serve are applied here, and pages are followed by cursor until the LIMIT is reached.
 */
public class SquareSelectRequest extends SquareTableWriter implements RecordListener
{
    private RowSelector selector;
    private ApiQueryRestrictions restrictions;

    public Rows execute(RequestContext context) throws QueryException
    {
        initialize(context);
        SelectStatement select = (SelectStatement)query.getStatement();
        restrictions = new ApiQueryRestrictions();
        restrictions.resolve(connectionInfo, select);
        if (connectionInfo.getTracer() != null) {
            connectionInfo.getTracer().traceRestrictions(restrictions);
        }
        Condition local = null;
        for (Object filter : restrictions.getUnsupported(ClauseType.Where)) {
            local = local == null ? (Condition)filter : new LogicalCondition(LogicalOperator.And, local, (Condition)filter);
        }
        String[] columns = new String[tableMetadata.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = tableMetadata.getColumns()[i].getName();
        }
        LocationForeignKeys keys = new LocationForeignKeys(connectionInfo, new TableContext(restrictions.getUnsupported(ClauseType.Where)));
        keys.visit(select);
        ForeignKey parent = keys.getParentKey();
        // a WHERE filter on the parent's key that the API serves already names the parent rows
        boolean direct = parent == null || restrictions.getRestriction(parent.getColumn()) != null;
        ArrayList<OrderByItem> order = new ArrayList<>();
        // the API sorts only the child rows of one parent row, and only by the items it serves, so rows
        // read through the parent, or ordered by any item the API does not sort by, are sorted here by all items
        if (!direct || !restrictions.getUnsupported(ClauseType.OrderBy).isEmpty()) {
            order.addAll(select.getOrderBy());
        }
        selector = new RowSelector(select, columns, local, order);
        if (direct) {
            read();
        } else {
            for (Record row : SqlExecutor.executeQuery("SELECT " + parent.getParentColumn() + " FROM " + parent.getParentTable(), connectionInfo)) {
                SquareSelectRequest child = new SquareSelectRequest();
                child.selector = selector;
                child.restrictions = restrictions;
                child.initialize(new RequestContext(connectionInfo, new Query(keys.childStatement(select, row.get(parent.getParentColumn())))));
                child.read();
            }
        }
        return selector.getRows();
    }

    private void read() throws QueryException
    {
        // a served IN list longer than the API takes in one request is sent a chunk at a time
        ArrayList<Condition> filters = new ArrayList<>();
        RestrictionResolver.splitAnd(query.getStatement().getWhere(), filters);
        for (Condition filter : filters) {
            Comparison in = filter instanceof Comparison && ((Comparison)filter).getOperator() == ComparisonType.IN ? (Comparison)filter : null;
            Restriction restriction = in != null && in.getLeft() instanceof ColumnReference ? restrictions.getRestriction(((ColumnReference)in.getLeft()).getColumnName()) : null;
            if (restriction != null && restriction.getKind() == Restriction.Kind.RestrictedIn && ((ValueList)in.getRight()).getItems().size() > restriction.getLimit()) {
                readInChunks(in, restriction.getLimit());
                return;
            }
        }
        if (needsLocationId && withoutLocations) {
            locationId = getLocationId();
            queryBuilder.setLocationIdParam(locationId);
        }
        queryBuilder.setPageSize(StringUtils.toInt(connectionInfo.getProperty("PageSize"), 500));
        queryBuilder.setPlanner(restrictions);
        queryBuilder.build();
        boolean post = queryBuilder.requiresPostMethod();
        settings.set("requesttype", post ? "POST" : "GET");
        // a key lookup answers with the one object, a list or search with the table's Xpath
        settings.set("repeatElementXpath", queryBuilder.hasKeyLookup ? "/json/*" : settings.get("Xpath"));
        applyAggregates("");
        String cursor = null;
        do {
            String url = getDefaultUrl() + queryBuilder.getPath();
            if (!post && cursor != null) {
                url += (url.contains("?") ? "&" : "?") + "cursor=" + URLEncoder.encode(cursor, StandardCharsets.UTF_8);
            }
            settings.set("url", url);
            settings.set("postdata", post ? queryBuilder.buildPostBody(locationId, cursor) : null);
            settings.set("cursor", null);
            try {
                new OAuthRequest(context, new LocationsFetcher(), settings, this).runAndCheck();
            } catch (QueryException ex) {
                // a key lookup of an id the API does not know finds no row
                if (!queryBuilder.hasKeyLookup || !"404".equals(ExceptionWrapper.getStatusCode(ex))) {
                    throw ex;
                }
            }
            cursor = settings.get("cursor");
        } while (!StringUtils.isEmpty(cursor) && !selector.isFull());
    }

    /**
     * Reads the rows of each chunk of the IN list in turn, the statement holding that chunk (its
     * whole list is put back after), until the LIMIT is reached.
     */
    private void readInChunks(Comparison in, int size) throws QueryException
    {
        ValueList all = (ValueList)in.getRight();
        try {
            for (int from = 0; from < all.getItems().size() && !selector.isFull(); from += size) {
                in.setRight(new ValueList(all.getItems().subList(from, Math.min(from + size, all.getItems().size()))));
                initialize(context);
                read();
            }
        } finally {
            in.setRight(all);
        }
    }

    @Override
    public void onRecord(Record record) throws QueryException
    {
        Record row = new Record();
        for (ColumnMetadata column : tableMetadata.getColumns()) {
            // an aggregate column holds the raw JSON the answer has at its path, under its own name
            String field = !StringUtils.isEmpty(column.getProperty("other:aggregate")) ? column.getName()
                    : StringUtils.defaultIfEmpty(column.getProperty("other:OutputName"), StringUtils.defaultIfEmpty(column.getProperty("other:xpath"), column.getName()));
            String value = record.get(field.replace('/', '_'));
            if (value == null && column.isKey()) {
                // a key the answer leaves out (the parent's key in a nested list's path) has the value the WHERE gives it
                value = ColumnUtils.getCriteriaValue(query.getStatement().getWhere(), column.getName());
            }
            row.set(column.getName(), ValueConverter.fromText(value, column.getDataType()));
        }
        selector.add(row);
    }
}
