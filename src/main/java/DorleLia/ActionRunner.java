package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one request of a connection and keeps its failure instead of throwing it.
 */
public class ActionRunner
{
    private final Callback callback;
    private final ArrayList<QueryException> errors = new ArrayList<>();

    public ActionRunner(ConnectionInfo connection, Callback callback)
    {
        this.callback = callback;
    }

    public void run() throws Exception
    {
        try {
            callback.sendRequest();
        } catch (QueryException ex) {
            errors.add(ex);
        }
    }

    public List getErrors()
    {
        return errors;
    }
}
