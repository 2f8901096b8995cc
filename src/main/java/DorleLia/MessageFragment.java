package DorleLia;

/**
 * One piece of a message's encoded form, as carried by one transfer.
 */
public class MessageFragment
{
    private final byte[] data;

    public MessageFragment(byte[] data)
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }
}
