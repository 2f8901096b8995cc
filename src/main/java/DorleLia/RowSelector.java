package DorleLia;

import java.util.ArrayList;

/**
 * Applies a SELECT to records one at a time: keeps those its (local) WHERE holds for, evaluates its
 * select list (columns, * and function calls, looked up by name) and stops at its LIMIT.
 */
public class RowSelector
{
    private final SelectStatement select;
    private final String[] columns;
    private final Condition where;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Record> rows = new ArrayList<>();

    /**
     * columns are the names a * stands for; where is the part of the WHERE left to this selector.
     */
    public RowSelector(SelectStatement select, String[] columns, Condition where)
    {
        this.select = select;
        this.columns = columns;
        this.where = where;
        for (ColumnSource source : select.getProjection()) {
            if (source instanceof WildcardColumn) {
                names.addAll(java.util.Arrays.asList(columns));
            } else {
                names.add(source.getName());
            }
        }
    }

    public boolean isFull()
    {
        return select.getLimit() >= 0 && rows.size() >= select.getLimit();
    }

    /**
     * Keeps the row when the WHERE holds and the LIMIT is not reached.
     */
    public void add(Record row) throws QueryException
    {
        try {
            RowEvaluator.Row values = column -> row.get(column.getColumnName());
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
            rows.add(result);
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    public Rows getRows()
    {
        return new Rows(names.toArray(new String[0]), rows);
    }
}
