package DorleLia;

/**
 * Called once an API answer has been read into the context's output record.
 */
public interface RequestListener
{
    void handleResponse(RequestContext context) throws QueryException;
}
