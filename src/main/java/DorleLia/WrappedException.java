package DorleLia;

/**
 * Unchecked carrier of an engine error; keeps its cause and its code.
 */
public class WrappedException extends RuntimeException
{
    private final int code;

    public WrappedException(EngineException cause)
    {
        super(cause.getMessage(), cause);
        this.code = cause.getCode();
    }

    public int getCode()
    {
        return code;
    }
}
