package DorleLia;

/**
 * Error of the SQL engine and the connector: a code and a message (an HTTP status stays in the
 * message as "[nnn] ...").
 */
public class QueryException extends Exception
{
    private final int code;

    public QueryException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public QueryException(int code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
