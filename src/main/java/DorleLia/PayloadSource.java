package DorleLia;

/**
 * Data handed to a pipeline task.
 */
class PayloadSource
{
    private final byte[] data;

    public PayloadSource(byte[] data)
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }

    public long getSize()
    {
        return data.length;
    }
}
