package DorleLia;

/**
 * A statement executor run with the context of one statement.
 */
public interface ServiceOperation
{
    void execute(RequestContext context) throws QueryException;

    String loadBatchSize();
}
