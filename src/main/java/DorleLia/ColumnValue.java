package DorleLia;

/**
 * A column and its value: one SET item of UPDATE or one column of INSERT with its VALUES entry.
 */
public class ColumnValue
{
    private final String name;
    private Expression value;

    public ColumnValue(String name, Expression value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Expression getValue()
    {
        return value;
    }

    public void setValue(Expression value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return SqlTokenizer.quoteIdentifier(name) + " = " + value;
    }
}
