package DorleLia;

import java.io.ByteArrayOutputStream;

/**
 * Collects written bytes until they are drained.
 */
class ByteCollector extends ByteArrayOutputStream
{
    /**
     * Returns the bytes collected so far and starts empty again.
     */
    public byte[] drain()
    {
        byte[] data = toByteArray();
        reset();
        return data;
    }
}
