package DorleLia;

public class ExecutionContext
{
}
