package DorleLia;

/**
 * Makes the coded QueryExceptions of the SQL engine and the connector.
 */
public class ErrorFactory
{
    /**
     * An error whose message has {0}, {1}, ... replaced by the arguments, by plain replacement
     * (text inside quotes such as '{0}' is filled too).
     */
    public static QueryException create(int code, String message, Object... args)
    {
        return new QueryException(code, StringUtils.format(message, args));
    }
}
