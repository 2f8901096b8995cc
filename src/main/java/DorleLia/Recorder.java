package DorleLia;

/**
 * Takes the text of the commands a session records.
 */
public interface Recorder
{
    void record(String text) throws Exception;
}
