package DorleLia;

/**
 * The n-th ? of a statement (named @p1, @p2, ...) and its bound value.
 */
public class Parameter
{
    private final int index;
    private Object value;
    private boolean bound;

    public Parameter(int index)
    {
        this.index = index;
    }

    public String getName()
    {
        return "@p" + index;
    }

    public void setValue(Object value)
    {
        this.value = value;
        this.bound = true;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isBound()
    {
        return bound;
    }

    /**
     * The bound value as SQL text.
     */
    public String getValueText()
    {
        return new LiteralExpression(value).toString();
    }
}
