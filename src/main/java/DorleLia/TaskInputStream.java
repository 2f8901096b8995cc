package DorleLia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input of a pipeline task; read errors come out as EngineException.
 */
class TaskInputStream
{
    private final InputStream in;

    public TaskInputStream(InputStream in)
    {
        this.in = in;
    }

    /**
     * Reads up to length bytes; -1 at the end of the stream.
     */
    public int read(byte[] buffer, int offset, int length)
    {
        try
        {
            return in.read(buffer, offset, length);
        }
        catch (IOException ex)
        {
            throw new EngineException(0, "Failed to read the input: " + EngineException.describe(ex));
        }
    }
}
