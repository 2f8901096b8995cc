package DorleLia;

/**
 * A function call in a select list.
 */
public class FunctionColumn extends ColumnSource
{
    public FunctionColumn(FunctionCall call, String alias)
    {
        super(call, alias);
    }

    public FunctionCall getFunction()
    {
        return (FunctionCall) getExpression();
    }
}
