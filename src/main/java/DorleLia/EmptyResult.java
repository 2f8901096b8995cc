package DorleLia;

/**
 * A command that gets no reply.
 */
public class EmptyResult extends CommandResponse
{
    public EmptyResult()
    {
        super(null, null);
    }
}
