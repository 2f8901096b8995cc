package DorleLia;

/**
 * Pipeline task that writes to the output of its execution context.
 */
abstract class OutputTask extends PipelineTask
{
    protected final ExecutionContext context;

    protected OutputTask(ExecutionContext context)
    {
        super(0L);
        this.context = context;
    }
}
