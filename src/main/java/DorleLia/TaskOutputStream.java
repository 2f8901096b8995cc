/*
 * Wraps an OutputStream for a task so writing throws no checked exception: an IOException from the
 * stream comes out as an EngineException with code 0 and the described cause.
 */
package DorleLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output of a pipeline task; write errors come out as EngineException.
 */
class TaskOutputStream
{
    private final OutputStream out;

    public TaskOutputStream(OutputStream out)
    {
        this.out = out;
    }

    public void write(byte[] buffer, int offset, int length)
    {
        try
        {
            out.write(buffer, offset, length);
        }
        catch (IOException ex)
        {
            throw new EngineException(0, "Failed to write the output: " + EngineException.describe(ex));
        }
    }
}
