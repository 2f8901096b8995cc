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
     * The error as a QueryException with the given code and text, keeping the error as the cause.
     */
    public static QueryException wrap(Exception e, ErrorMessage message)
    {
        return new QueryException(message.getCode(), message.getText(), e);
    }
}
