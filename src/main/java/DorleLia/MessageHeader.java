package DorleLia;

/**
 * Delivery context of a message: whether its session is open.
 */
public class MessageHeader
{
    private final boolean sessionOpen;

    public MessageHeader(boolean sessionOpen)
    {
        this.sessionOpen = sessionOpen;
    }

    public boolean isSessionOpen()
    {
        return sessionOpen;
    }
}
