package DorleLia;

public class ExceptionWrapper
{
    /**
     * A QueryException as it is; any other error as a QueryException that keeps it as the cause.
     */
    public static QueryException wrap(Throwable e)
    {
        if (e instanceof QueryException) {
            return (QueryException) e;
        }
        return new QueryException(0, EngineException.describe(e), e);
    }

    /**
     * The HTTP status a request error carries at the start of its message ("[400] ..."), or "".
     */
    public static String getStatusCode(QueryException e)
    {
        String message = StringUtils.defaultIfEmpty(e.getMessage(), "");
        return message.startsWith("[") && message.contains("]") ? message.substring(1, message.indexOf(']')) : "";
    }

    /**
     * The error as a QueryException with the given code and text, keeping the error as the cause.
     */
    public static QueryException wrap(Exception e, ErrorMessage message)
    {
        return new QueryException(message.getCode(), message.getText(), e);
    }
}
