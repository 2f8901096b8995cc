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

    /**
     * No location id was given as an input nor as the connection's LocationId property.
     */
    public static QueryException missingLocationId()
    {
        return create(327683, "Please enter a valid LocationId.");
    }

    /**
     * An input value, or a combination of inputs, that the operation cannot use.
     */
    public static QueryException invalidArgument(String message)
    {
        return create(393220, message);
    }
}
