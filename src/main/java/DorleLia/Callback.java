package DorleLia;

import java.util.List;

/**
 * One request that ActionRunner runs.
 */
public interface Callback
{
    void sendRequest() throws QueryException;

    List<Record> getPendingRecords() throws Exception;
}
