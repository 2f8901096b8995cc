package DorleLia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the filters of a statement's WHERE (column on the left, value or IN list on the right)
 * and turns them into a relative URI from the endpoint templates.
 */
public abstract class BaseQueryBuilder
{
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

    protected SqlStatement table;
    protected TableMetadata columns;
    protected StatementType operation;
    protected String tableName;
    protected TableConfig properties;
    protected Hashtable<String, FilterValue> filters = new Hashtable<>();
    protected int pageSize;
    protected ConnectionInfo connection;
    /** The planner of the SELECT; when set, only the ORDER BY items and the LIMIT it serves are sent. */
    protected RestrictionResolver planner;
    /** Query text appended to every URI that takes a query string. */
    protected String uriOptions = "";
    private String path;

    /**
     * Binds the builder to the table named by the property query:table for a SELECT.
     */
    public void initialize(Connection props) throws QueryException
    {
        this.tableName = props.getProperty("query:table");
        this.columns = props.getSession().getProvider().getMetadata().getTable(this.tableName);
        this.operation = StatementType.SELECT;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setPlanner(RestrictionResolver planner)
    {
        this.planner = planner;
    }

    public void setTableConfig(TableConfig properties)
    {
        this.properties = properties;
    }

    public Hashtable<String, FilterValue> getFilters()
    {
        return filters;
    }

    public abstract String buildUri() throws QueryException;

    /**
     * Takes the WHERE filters and the ORDER BY items (those the planner serves, when one is set),
     * then builds the URI that getPath returns.
     */
    public void build() throws QueryException
    {
        if (table.getWhere() != null) {
            acceptCondition(table.getWhere(), new ArrayList<>(), false);
        }
        if (table instanceof SelectStatement) {
            for (OrderByItem item : ((SelectStatement)table).getOrderBy()) {
                if (planner == null || planner.supportsOrderBy(item, table.getParameters())) {
                    applyOrderBy(item);
                }
            }
        }
        path = buildUri();
    }

    public String getPath()
    {
        return path;
    }

    /**
     * A comparison of a column with a value or an IN list is handed on with the column first
     * (the operator mirrored when the column was on the right). Any other condition is refused.
     */
    public boolean acceptCondition(Condition condition, ArrayList<FilterValue> negatedConditions, boolean shortCircuitConditioning) throws QueryException
    {
        if (!(condition instanceof Comparison)) {
            return false;
        }
        Comparison comparison = (Comparison)condition;
        boolean swapped = !(comparison.getLeft() instanceof ColumnReference);
        Expression column = swapped ? comparison.getRight() : comparison.getLeft();
        List<String> values = valuesOf(swapped ? comparison.getLeft() : comparison.getRight());
        if (!(column instanceof ColumnReference) || values == null || columns == null) {
            return false;
        }
        ColumnMetadata metadata = columns.findColumn(((ColumnReference)column).getColumnName(), null);
        if (metadata == null) {
            return false;
        }
        ComparisonType operator = comparison.getOperator();
        if (swapped) {
            operator = operator == ComparisonType.SMALLER ? ComparisonType.BIGGER : operator == ComparisonType.BIGGER ? ComparisonType.SMALLER
                    : operator == ComparisonType.SMALLER_EQUAL ? ComparisonType.BIGGER_EQUAL : operator == ComparisonType.BIGGER_EQUAL ? ComparisonType.SMALLER_EQUAL : operator;
        }
        return acceptComparisonCondition(operator, new Operand(metadata, null), new Operand(null, values), swapped, condition);
    }

    /**
     * The constant value(s) of an operand, or null when it depends on a row or is missing (IS NULL).
     */
    private List<String> valuesOf(Expression operand) throws QueryException
    {
        if (operand == null) {
            return null;
        }
        ArrayList<String> values = new ArrayList<>();
        List<Expression> items = operand instanceof ValueList ? ((ValueList)operand).getItems() : List.of(operand);
        for (Expression item : items) {
            if (item instanceof ColumnReference || !(item.isConstant() || item instanceof ParameterExpression)) {
                return null;
            }
            values.add(item.evaluate().asString(null));
        }
        return values;
    }

    public boolean acceptComparisonCondition(ComparisonType operator, Operand column, Operand value, boolean isSwapped, Condition condition) throws QueryException
    {
        return acceptComparison(operator, column, value, isSwapped);
    }

    public abstract boolean acceptComparison(ComparisonType operator, Operand column, Operand value, boolean isSwapped) throws QueryException;

    /**
     * Whether the API sorts by the item.
     */
    public boolean applyOrderBy(OrderByItem item) throws QueryException
    {
        return true;
    }

    /**
     * Picks the template whose {placeholders} are all given by EQUAL filters (names case
     * ignored), the one with most placeholders first, and fills it. When appendQueryString is set,
     * the other filters with a name and a value that are not sent in the body follow as
     * name=value parameters in name order. No fitting template gives the first one unfilled.
     */
    protected String buildEndpointUri(Hashtable<String, FilterValue> filters, String[] templates, boolean encode, boolean keepUnfilled, boolean skipUsed,
            boolean appendQueryString, boolean includeEmpty, boolean firstFit, String uriOptions)
    {
        String best = null;
        int bestCount = -1;
        for (String template : templates) {
            int count = 0;
            boolean filled = true;
            for (Matcher m = PLACEHOLDER.matcher(template); m.find(); count++) {
                filled &= placeholderFilter(filters, m.group(1)) != null;
            }
            if ((filled || keepUnfilled) && count > bestCount) {
                best = template;
                bestCount = count;
                if (firstFit) {
                    break;
                }
            }
        }
        StringBuilder uri = new StringBuilder();
        ArrayList<String> used = new ArrayList<>();
        Matcher m = PLACEHOLDER.matcher(best == null ? templates[0] : best);
        while (m.find()) {
            String key = placeholderFilter(filters, m.group(1));
            used.add(key);
            m.appendReplacement(uri, Matcher.quoteReplacement(key == null ? m.group() : encode(filters.get(key).getValue(), encode)));
        }
        m.appendTail(uri);
        if (appendQueryString) {
            String separator = "?";
            for (String key : StringUtils.sortedKeys(filters)) {
                FilterValue filter = filters.get(key);
                boolean inBody = filter.getColumn() != null && StringUtils.toBoolean(filter.getColumn().getProperty("other:sendInBody"), false);
                if ((skipUsed && used.contains(key)) || inBody || StringUtils.isEmpty(filter.getName()) || (filter.getValue() == null || (filter.getValue().isEmpty() && !includeEmpty))) {
                    continue;
                }
                uri.append(separator).append(encode(filter.getName(), encode)).append('=').append(encode(filter.getValue(), encode));
                separator = "&";
            }
            if (!StringUtils.isEmpty(uriOptions)) {
                uri.append(separator).append(uriOptions);
            }
        }
        return uri.toString();
    }

    /**
     * As buildEndpointUri for INSERT, UPDATE and DELETE; when requireFilled is set, a template
     * that cannot be filled is an error.
     */
    protected String buildModifyEndpointUri(Hashtable<String, FilterValue> filters, String[] templates, boolean encode, boolean keepUnfilled, boolean skipUsed,
            boolean appendQueryString, boolean includeEmpty, boolean firstFit, boolean requireFilled, String uriOptions) throws QueryException
    {
        String uri = buildEndpointUri(filters, templates, encode, keepUnfilled, skipUsed, appendQueryString, includeEmpty, firstFit, uriOptions);
        if (requireFilled && PLACEHOLDER.matcher(uri).find()) {
            throw ErrorFactory.create(393218, "The filter for '{0}' is missing.", uri);
        }
        return uri;
    }

    /**
     * The key of the EQUAL filter that fills the placeholder, or null.
     */
    private String placeholderFilter(Hashtable<String, FilterValue> filters, String placeholder)
    {
        for (String key : StringUtils.sortedKeys(filters)) {
            if (key.equalsIgnoreCase(placeholder) && filters.get(key).getComparison() == ComparisonType.EQUAL && filters.get(key).getValue() != null) {
                return key;
            }
        }
        return null;
    }

    private static String encode(String text, boolean encode)
    {
        return encode ? URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20") : text;
    }

    public void setConnection(ConnectionInfo connection)
    {
        this.connection = connection;
    }
}
