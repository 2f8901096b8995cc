package DorleLia;

import java.util.ArrayList;

/**
 * Takes part in one API request: configured before it is sent, handed the records of its answer.
 */
public interface ResultHandler
{
    void configure(RequestContext context) throws QueryException;

    void onResults(ArrayList<Record> results) throws QueryException;

    String describe() throws QueryException;
}
