/*
 * Evaluates a ? placeholder by reading its Parameter at evaluation time, so the value can be bound
 * after the expression is built.
 */
package DorleLia;

/**
 * A ? placeholder; its value is the bound value of its Parameter.
 */
public class ParameterExpression extends Expression
{
    private final Parameter parameter;

    public ParameterExpression(Parameter parameter)
    {
        this.parameter = parameter;
    }

    public Parameter getParameter()
    {
        return parameter;
    }

    @Override
    public SqlValue evaluate() throws QueryException
    {
        // Only a parameter that was never bound fails; one bound to null evaluates to a null
        // value.
        if (!parameter.isBound()) {
            throw ErrorFactory.create(0, "Parameter {0} has no value.", parameter.getName());
        }
        return new SqlValue(parameter.getValue());
    }

    @Override
    public String toString()
    {
        // Prints as ? whatever the binding, so the statement text does not change.
        return "?";
    }
}
