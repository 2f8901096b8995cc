package DorleLia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Plans which parts of a SELECT on an API table the API serves: each AND-ed WHERE filter, the
 * IN-list sizes per column, ORDER BY and LIMIT. What it does not serve is listed for local
 * evaluation. Subclasses say what their API supports.
 */
public abstract class RestrictionResolver
{
    protected BaseQueryBuilder queryRequest;
    /** The connection's properties with query:table naming the table planned for. */
    protected Connection connectionProps;
    protected Connection connection;
    protected TableMetadata columns;
    protected Exception lastError;

    private SupportLevel supportLevel = SupportLevel.Full;
    private final ArrayList<Object> unsupported = new ArrayList<>();
    private final ArrayList<ClauseType> unsupportedTypes = new ArrayList<>();
    private final Hashtable<String, Restriction> restrictions = new Hashtable<>();

    /**
     * Plans the SELECT. A select-list column the table lacks is an error.
     */
    public void resolve(Connection connection, SelectStatement select) throws QueryException
    {
        this.connection = connection;
        this.connectionProps = new Connection(connection.getProperties());
        this.connectionProps.setProperty("query:table", select.getTableName());
        this.columns = connection.getSession().getProvider().getMetadata().getTable(select.getTableName());
        setUp();
        // the builder sees the whole WHERE, as the request's builder does (a key filter refuses the others)
        queryRequest.table = select;
        ParameterList args = select.getParameters();
        for (ColumnSource source : select.getProjection()) {
            if (!checkTable(source, args)) {
                throw ExceptionWrapper.wrap(lastError);
            }
        }
        checkColumns(select.getWhere());
        ArrayList<Condition> filters = new ArrayList<>();
        splitAnd(select.getWhere(), filters);
        for (Condition filter : filters) {
            if (!checkFilter(filter, args)) {
                addUnsupported(filter, ClauseType.Where);
                setSupportLevel(SupportLevel.Partial);
            } else if (filter instanceof Comparison) {
                Comparison comparison = (Comparison)filter;
                Expression column = comparison.getLeft() instanceof ColumnReference ? comparison.getLeft() : comparison.getRight();
                String name = ((ColumnReference)column).getColumnName();
                Object restriction = resolveRestriction(comparison, select.getTable(), name);
                if (restriction != null) {
                    restrictions.put(name.toLowerCase(), (Restriction)restriction);
                }
                // = on a date-time is sent as a window around it, so the rows are checked here too
                if (comparison.getOperator() == ComparisonType.EQUAL && columns.getColumn(name).getDataType() == java.sql.Types.TIMESTAMP) {
                    addUnsupported(filter, ClauseType.Where);
                }
            }
        }
        adjustForInventory(select);
        for (OrderByItem item : select.getOrderBy()) {
            if (!supportsOrderBy(item, args)) {
                addUnsupported(item, ClauseType.OrderBy);
            }
        }
        if (select.getLimit() != -1 && !isWithinPageLimit(new LiteralExpression(select.getLimit()))) {
            addUnsupported(select.getLimit(), ClauseType.Limit);
        }
    }

    /**
     * A WHERE column the table lacks is an error, as in the select list.
     */
    private void checkColumns(Expression expression) throws QueryException
    {
        if (expression instanceof ColumnReference) {
            columns.getColumn(((ColumnReference)expression).getColumnName());
        } else if (expression instanceof LogicalCondition) {
            checkColumns(((LogicalCondition)expression).getLeft());
            checkColumns(((LogicalCondition)expression).getRight());
        } else if (expression instanceof Comparison) {
            checkColumns(((Comparison)expression).getLeft());
            checkColumns(((Comparison)expression).getRight());
        }
    }

    static void splitAnd(Condition condition, ArrayList<Condition> filters)
    {
        if (condition instanceof LogicalCondition && ((LogicalCondition)condition).getOperator() == LogicalOperator.And) {
            splitAnd(((LogicalCondition)condition).getLeft(), filters);
            splitAnd(((LogicalCondition)condition).getRight(), filters);
        } else if (condition != null) {
            filters.add(condition);
        }
    }

    /**
     * Makes queryRequest for the table.
     */
    public abstract void setUp() throws QueryException;

    /**
     * Whether the API serves the filter: the query builder takes it.
     */
    protected boolean checkFilter(Expression filter, ParameterList args)
    {
        try {
            return filter instanceof Condition && queryRequest.acceptCondition((Condition)filter, new ArrayList<>(), false);
        } catch (QueryException ex) {
            lastError = ex;
            return false;
        }
    }

    /**
     * Lowers the support level for filters the API serves only in part.
     */
    protected void adjustForInventory(QueryStatement query)
    {
    }

    /**
     * The Restriction on an accepted filter's column, or null for none.
     */
    protected abstract Object resolveRestriction(Comparison comparison, TableRef table, String name) throws QueryException;

    protected boolean supportsOrderBy(OrderByItem order, ParameterList args)
    {
        return false;
    }

    /**
     * Whether a select-list entry is valid; false after a failed column lookup (in lastError).
     */
    protected boolean checkTable(ColumnSource source, ParameterList args)
    {
        return lastError == null;
    }

    protected boolean isWithinPageLimit(Expression limit)
    {
        return false;
    }

    protected void setSupportLevel(SupportLevel supportLevel)
    {
        this.supportLevel = supportLevel;
    }

    /**
     * Records a clause (a condition, an ORDER BY item or the LIMIT) left for local evaluation, once.
     */
    protected void addUnsupported(Object clause, ClauseType type)
    {
        if (unsupported.contains(clause)) {
            return;
        }
        unsupported.add(clause);
        unsupportedTypes.add(type);
    }

    public SupportLevel getSupportLevel()
    {
        return supportLevel;
    }

    /**
     * The clauses of that type left for local evaluation, in the order found.
     */
    public ArrayList<Object> getUnsupported(ClauseType type)
    {
        ArrayList<Object> clauses = new ArrayList<>();
        for (int i = 0; i < unsupported.size(); i++) {
            if (unsupportedTypes.get(i) == type) {
                clauses.add(unsupported.get(i));
            }
        }
        return clauses;
    }

    /**
     * The restriction on filters of the column (case ignored), or null.
     */
    public Restriction getRestriction(String column)
    {
        return restrictions.get(column.toLowerCase());
    }
}
