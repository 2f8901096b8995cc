package DorleLia;

/**
 * The AMQP header section (descriptor 0x70): durable, priority, ttl, first-acquirer,
 * delivery-count.
 */
public class SenderInfo extends FieldSet
{
    public SenderInfo()
    {
        setTag(encodeTag(0x70));
    }
}
