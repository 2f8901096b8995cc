package DorleLia;

/**
 * Receives each record of an API answer as it is read.
 */
public interface RecordListener
{
    void onRecord(Record record) throws QueryException;
}
