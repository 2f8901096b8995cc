package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a SELECT to records one at a time: keeps those its (local) WHERE holds for, evaluates its
 * select list (columns, * and function calls, looked up by name), sorts by its local ORDER BY
 * items (NULL first, ties in arrival order) and stops at its LIMIT.
 */
public class RowSelector
{
    private static final ValueComparator COMPARATOR = new ValueComparator();
    private final SelectStatement select;
    private final String[] columns;
    private final Condition where;
    private final List<OrderByItem> order;
    private final ArrayList<Object[]> sortKeys = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Record> rows = new ArrayList<>();

    /**
     * columns are the names a * stands for; where and order are the parts of the WHERE and the
     * ORDER BY left to this selector.
     */
    public RowSelector(SelectStatement select, String[] columns, Condition where, List<OrderByItem> order)
    {
        this.select = select;
        this.columns = columns;
        this.where = where;
        this.order = order;
        for (ColumnSource source : select.getProjection()) {
            if (source instanceof WildcardColumn) {
                names.addAll(java.util.Arrays.asList(columns));
            } else {
                names.add(source.getName());
            }
        }
    }

    /**
     * Whether no later row can be kept: the LIMIT is reached and no local sort may move rows.
     */
    public boolean isFull()
    {
        return order.isEmpty() && select.getLimit() >= 0 && rows.size() >= select.getLimit();
    }

    /**
     * Keeps the row when the WHERE holds and the LIMIT is not reached.
     */
    public void add(Record row) throws QueryException
    {
        try {
            RowEvaluator.Row values = column -> row.getObject(column.getColumnName());
            if (isFull() || !RowEvaluator.matches(where, values)) {
                return;
            }
            Record result = new Record();
            int position = 0;
            for (ColumnSource source : select.getProjection()) {
                if (source instanceof WildcardColumn) {
                    for (String column : columns) {
                        result.set(names.get(position++), row.get(column));
                    }
                } else {
                    Object value = RowEvaluator.value(source.getExpression(), values);
                    result.set(names.get(position++), value == null ? null : ValueConverter.asString(value, null));
                }
            }
            Object[] key = new Object[order.size()];
            for (int i = 0; i < key.length; i++) {
                key[i] = RowEvaluator.value(order.get(i).getExpression(), values);
            }
            int at = rows.size();
            while (at > 0 && sortsBefore(key, sortKeys.get(at - 1))) {
                at--;
            }
            sortKeys.add(at, key);
            rows.add(at, result);
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    private boolean sortsBefore(Object[] key, Object[] other) throws QueryException
    {
        for (int i = 0; i < key.length; i++) {
            boolean descending = order.get(i).isDescending();
            if (key[i] == null || other[i] == null) {
                if (key[i] != other[i]) {
                    return (key[i] == null) != descending;
                }
            } else if (!Boolean.TRUE.equals(COMPARATOR.compare(key[i], other[i], ComparisonType.EQUAL))) {
                return Boolean.TRUE.equals(COMPARATOR.compare(key[i], other[i], descending ? ComparisonType.BIGGER : ComparisonType.SMALLER));
            }
        }
        return false;
    }

    public Rows getRows()
    {
        int limit = select.getLimit();
        return new Rows(names.toArray(new String[0]), limit >= 0 && limit < rows.size() ? new ArrayList<>(rows.subList(0, limit)) : rows);
    }
}
