package DorleLia;

import java.util.List;

/**
 * A function call such as REPLACE(a, 'b', 'c'); the function is looked up by name when evaluated.
 */
public class FunctionCall extends Expression
{
    private final String name;
    private final List<Expression> arguments;

    public FunctionCall(String name, List<Expression> arguments)
    {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName()
    {
        return name;
    }

    public List<Expression> getArguments()
    {
        return arguments;
    }

    @Override
    public String toString()
    {
        return name + ValueList.join(arguments);
    }
}
