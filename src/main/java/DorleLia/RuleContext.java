package DorleLia;

/**
 * What one rule run is given: the execution context of the compile.
 */
public class RuleContext
{
    private final ExecutionContext executionContext;

    public RuleContext(ExecutionContext executionContext)
    {
        this.executionContext = executionContext;
    }

    public ExecutionContext getExecutionContext()
    {
        return executionContext;
    }
}
