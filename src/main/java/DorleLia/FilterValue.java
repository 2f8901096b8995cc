package DorleLia;

import java.util.List;

/**
 * One filter the API is asked to apply: a parameter name, its value (or IN values), the operator
 * and the column it came from (null for limit and sort parameters).
 */
public class FilterValue
{
    private final String name;
    private final String value;
    private final List<String> values;
    private final ComparisonType comparison;
    private final ColumnMetadata column;

    public FilterValue(String name, String value, ComparisonType comparison, ColumnMetadata column)
    {
        this.name = name;
        this.value = value;
        this.values = null;
        this.comparison = comparison;
        this.column = column;
    }

    public FilterValue(String name, List<String> values, ComparisonType comparison, ColumnMetadata column)
    {
        this.name = name;
        this.value = StringUtils.asString(values);
        this.values = values;
        this.comparison = comparison;
        this.column = column;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The value; for an IN list its values joined by commas.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * The IN values, or null for a single value.
     */
    public List<String> getValues()
    {
        return values;
    }

    public ComparisonType getComparison()
    {
        return comparison;
    }

    public ColumnMetadata getColumn()
    {
        return column;
    }
}
