package DorleLia;

/**
 * Coded error of the components (202 invalid value, 601 malformed data, 605 not editable, ...).
 */
public class EngineException extends RuntimeException
{
    private final int code;

    public EngineException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Text of an error: its message, or its class name when it has none.
     */
    public static String describe(Throwable ex)
    {
        String message = ex.getMessage();
        return message != null ? message : ex.getClass().getName();
    }
}
